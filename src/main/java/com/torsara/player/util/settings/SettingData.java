/*
 * One stored setting as a key and value pair; create fills both fields, and key is marked as the
 * data id with isAutoInc false.
 */
package com.torsara.player.util.settings;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

public class SettingData {

    @DataMember @DataId(isAutoInc = false)
    public String key;
    @DataMember
    public String value;

    public static SettingData create(String key, String value) {
        SettingData setting = new SettingData();
        setting.key = key;
        setting.value = value;
        return setting;
    }
}
