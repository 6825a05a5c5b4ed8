/*
 * Lookups go through the synchronized get, which loads both tables on the first call and keeps
 * them for the object's life. readTable turns a missing or unreadable file into an empty map, so a
 * broken table only makes lookups fall through to English or to the key itself.
 */
package com.torsara.player.util.localization;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.ILocalizer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one JSON string table per language, "strings/{language}.json", through its resolver. A
 * language without a table uses the English one, a key missing from the language's table uses the
 * English text, and a key in neither is returned as it is. Tables are read on the first lookup.
 */
public class Localizer implements ILocalizer {
    public static final String DEFAULT_LANGUAGE = "en";
    private static final String TABLE_PATH = "strings/%s.json";

    private final FileHandleResolver _resolver;
    private final ObjectMapper _mapper;
    private final ILog _log;
    private final String _language;

    private Map<String, String> _strings;
    private Map<String, String> _defaultStrings;

    public Localizer(FileHandleResolver resolver, ObjectMapper mapper, ILog log) {
        this(resolver, mapper, log, DEFAULT_LANGUAGE);
    }

    public Localizer(FileHandleResolver resolver, ObjectMapper mapper, ILog log, String language) {
        _resolver = resolver;
        _mapper = mapper;
        _log = log.getSubLog(this);
        // A null or empty language falls back to English, so _language is never null.
        _language = language == null || language.isEmpty() ? DEFAULT_LANGUAGE : language;
    }

    @Override
    public synchronized String get(String key) {
        // After the first call both maps are non-null even when the files were missing, so no
        // table is read a second time.
        if (_strings == null) {
            _defaultStrings = readTable(DEFAULT_LANGUAGE);
            // For English both fields share one map, which avoids reading the same file twice.
            _strings = DEFAULT_LANGUAGE.equals(_language) ? _defaultStrings : readTable(_language);
        }

        String text = _strings.get(key);
        // E.g. with language "de" and key "ok" found only in en.json, the English text is
        // returned.
        if (text == null) {
            text = _defaultStrings.get(key);
        }
        if (text == null) {
            // The warning is logged again on every lookup of such a key.
            _log.warn("No text for key %s.", key);
            return key;
        }
        return text;
    }

    private Map<String, String> readTable(String language) {
        final String fileName = String.format(TABLE_PATH, language);
        try {
            final FileHandle file = _resolver.resolve(fileName);
            if (file.exists()) {
                try (InputStream stream = file.read()) {
                    // A table that is not a JSON object throws here and is logged by the catch
                    // below.
                    return _mapper.readValue(stream, new TypeReference<Map<String, String>>() { });
                }
            }
            _log.warn("String table %s not found.", fileName);
        } catch (Exception e) {
            _log.exception(e, "Reading string table " + fileName);
        }
        return new HashMap<String, String>();
    }
}
