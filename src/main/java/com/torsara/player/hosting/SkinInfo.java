package com.torsara.player.hosting;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.ISkinInfo;

/**
 * The theme of a hosted app, read from the theme file that AppLoader saves under the app's assets
 * (theme/values.json). A missing or unreadable file leaves the theme empty.
 */
public class SkinInfo implements ISkinInfo {
    static final String THEME_FILE = "theme/values.json";

    private final ILog _log;
    private JsonNode _theme;

    public SkinInfo(FileHandleResolver resolver, ILog log, ObjectMapper mapper) {
        _log = log;
        try {
            FileHandle file = resolver.resolve(THEME_FILE);
            if (file.exists()) {
                _theme = mapper.readTree(file.readString("UTF-8"));
            } else {
                _log.warn("No theme file at '%s'.", file.path());
            }
        } catch (Exception e) {
            _log.exception(e, "SkinInfo");
        }
    }

    @Override
    public String getValue(String name) {
        if (_theme == null || !_theme.has(name)) {
            return null;
        }
        JsonNode value = _theme.get(name);
        return value.isValueNode() ? value.asText() : value.toString();
    }
}
