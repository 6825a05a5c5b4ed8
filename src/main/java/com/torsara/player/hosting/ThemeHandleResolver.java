/*
 * Resolves asset file names inside a theme folder by prefixing "currentTheme/" to each name, so
 * "logo.png" becomes "currentTheme/logo.png", then hands the result to the wrapped resolver.
 */
package com.torsara.player.hosting;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class ThemeHandleResolver implements FileHandleResolver {

    private final String _currentThemeDir = "currentTheme/";
    private FileHandleResolver _resourceResolver;

    public ThemeHandleResolver(FileHandleResolver resourceResolver) {
        _resourceResolver = resourceResolver;
    }

    /**
     * Resolves the file inside the current theme directory.
     */
	public FileHandle resolve(String fileName) {
        return _resourceResolver.resolve(_currentThemeDir + fileName);
    }

}
