/*
 * Resolves asset file names to handles on external storage, under an "assets" folder beneath a
 * given root. If the root begins with the external storage path, that prefix is removed so the
 * stored path stays relative.
 */
package com.torsara.player.hosting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public class AssetHandleResolver  implements FileHandleResolver {
	private final String _rootPath;
	private final ExternalFileHandleResolver _external;

	public AssetHandleResolver(String rootPath) {
		// For example, with storage path "/sdcard/" the root "/sdcard/player" becomes "player", so
		// resolve yields "player/assets/<fileName>" relative to external storage.
		if (containsRoot(rootPath))
			// The path contains root, so we use relative path here and in resolve
			rootPath = rootPath.substring(Gdx.files.getExternalStoragePath().length());

		_rootPath = new File(rootPath, "assets").getPath();
		_external = new ExternalFileHandleResolver();
	}

	private boolean containsRoot(String rootPath) {
		final String externalStoragePath = new File(Gdx.files.getExternalStoragePath()).getPath();
		return rootPath.startsWith(externalStoragePath);
	}

	@Override
	public FileHandle resolve(String fileName) {
		return _external.resolve(new File(_rootPath, fileName).getPath());
	}
}
