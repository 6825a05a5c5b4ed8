/*
 * Maps each environment to its lowercase text. fromString matches that text ignoring case and
 * falls back to Production on null or unknown input, so STAGING gives Staging and qa gives
 * Production.
 */
package com.torsara.player.util.settings;

/**
 * System environments the player can run against.
 */
public enum Environment {
    Development("development"),

    Staging("staging"),

    Production("production");

    private final String _text;

    Environment(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    public static Environment fromString(String value) {
        if (value != null) {
            for (Environment env : Environment.values()) {
                if (value.equalsIgnoreCase(env._text)) {
                    return env;
                }
            }
        }

        return Production;
    }
}
