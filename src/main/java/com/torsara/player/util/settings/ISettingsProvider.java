/*
 * Settings storage: returns all pairs, reads one value by key, or writes one pair.
 */
package com.torsara.player.util.settings;

import java.util.List;

public interface ISettingsProvider {
    List<SettingData> get();
    String get(String key);
    void set(String key, String value);
}
