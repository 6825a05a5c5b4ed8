/*
 * Builds a BitmapFont of the requested pixel size from the regular or bold TrueType file. The file
 * is looked up through the injected resolver first, and the player's internal copy is used when
 * the resolver's file does not exist. Each call creates its own FreeType generator and disposes of
 * it before returning, so the font it returns outlives the generator.
 */
package com.torsara.player.util.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Builds BitmapFonts from the TrueType fonts under "fonts/", found through the resolver. A font
 * the resolver does not have is taken from the player's own internal files.
 */
public class FontGenerator implements IFontGenerator {
    private static final String NORMAL_FONT = "fonts/DejaVuSans.ttf";
    private static final String BOLD_FONT = "fonts/DejaVuSans-Bold.ttf";

    private final FileHandleResolver _resolver;
    private final ILog _log;

    public FontGenerator(FileHandleResolver resolver, ILog log) {
        _resolver = resolver;
        _log = log.getSubLog(this);
    }

    @Override
    public BitmapFont generateDefaultFont(int size, FontType type) {
        final String fileName = type == FontType.BOLD ? BOLD_FONT : NORMAL_FONT;
        FileHandle file = _resolver.resolve(fileName);
        if (!file.exists()) {
            _log.debug("Font %s not found through the resolver, using the player's copy.", fileName);
            file = Gdx.files.internal(fileName);
        }

        final FreeTypeFontParameter parameter = new FreeTypeFontParameter();
        // Sizes below 1, e.g. 0 or -3, are raised to 1, so a size of at least one pixel is always
        // requested.
        parameter.size = Math.max(1, size);
        // Linear filtering for both shrinking and enlarging keeps glyphs smooth when the texture
        // is scaled.
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;

        final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(file);
        try {
            return generator.generateFont(parameter);
        } finally {
            // The generator is freed even when generation throws.
            generator.dispose();
        }
    }
}
