/*
 * Settings source with nothing stored: get() returns an immutable empty list, get(settingId)
 * returns null for any id, and set ignores its values.
 */
package com.torsara.apps.test;

import com.torsara.player.util.settings.ISettingsProvider;
import com.torsara.player.util.settings.SettingData;

import java.util.Collections;
import java.util.List;

public class TestSettingsProvider implements ISettingsProvider {

    @Override
    public List<SettingData> get() {
        return Collections.emptyList();
    }

    @Override
    public String get(String settingId) {
        return null;
    }

    @Override
    public void set(String settingId, String value) {
    }
}
