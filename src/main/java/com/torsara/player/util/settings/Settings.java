/*
 * Keeps player settings as strings in a map built at construction. Defaults for environment,
 * timezone, device and platform go in first, then every pair from the provider overrides them.
 * Getters read only the map, while each setter ends in setString, which writes both the map and
 * the provider. Typed getters parse the stored string and use their default only when the key is
 * absent.
 */
package com.torsara.player.util.settings;

import com.torsara.common.logging.ILog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.SystemUtils;

/**
 * Player settings held in memory and persisted through the settings provider.
 */
@Singleton
public class Settings {
    private final boolean              _isDesktop;
    private final ISettingsProvider    _settingsProvider;
    private final ILog                 _log;
    private final Map<String, String>  _settings;

    @Inject public Settings(boolean isDesktop,
                            Environment defaultEnv,
                            ISettingsProvider settingsProvider,
                            ILog log) {
        _isDesktop = isDesktop;
        _settingsProvider = settingsProvider;
        _log = log.getSubLog(this);

        _settings = new HashMap<>();
        loadSettings(defaultEnv);
    }

    private void loadSettings(Environment defaultEnv) {

        // Defaults go in first so any pair returned by the provider below replaces them. Device
        // must be stored before platform, since findPlatform reads it back through getDevice; the
        // platform is therefore derived from the detected device, not from a stored device value.
        _settings.put("environment", defaultEnv.getText());
        _settings.put("timezone", "America/Los_Angeles");
        _settings.put("device", findDevice());
        _settings.put("platform", findPlatform());
        for (SettingData setting : _settingsProvider.get()) {
            _settings.put(setting.key, setting.value);
            // Every stored key and value is logged at info level; the token is a secret, so it is
            // masked.
            _log.info("%s: %s", setting.key, "edutoken".equals(setting.key) ? "***" : setting.value);
        }
    }

    private String findDevice() {
        if (_isDesktop) {
            return "Desktop";   //Can't be null
        }

        Process p = null;
        String device = "";
        try {
            // Read the device name from the Android system properties
            p = new ProcessBuilder("/system/bin/getprop", "ro.product.device").redirectErrorStream(true).start();
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // readLine returns null when the process prints nothing, so a non-desktop device may
            // be null; on IOException it stays the empty string. Standard error is merged into
            // this stream, so error text would be read as the device name.
            device = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Ends the getprop process whether or not the read succeeded.
            if (p != null)
                p.destroy();
        }
        return device;
    }

    private String findPlatform() {
        if (_isDesktop) {
            // Desktop platform comes from the running OS: Windows, then Mac, with Linux for
            // anything else.
            if (SystemUtils.IS_OS_WINDOWS)
                return "Windows";
            if (SystemUtils.IS_OS_MAC)
                return "Mac";
            return "Linux";
        }
        String device = getDevice();
        // Calling equals on the literal means a null device simply gives GooglePlay; for example
        // odroidxu3 gives Edu.
        return ("odroidu2".equals(device) || "odroidxu3".equals(device)) ? "Edu" : "GooglePlay";
    }

    /* MacAddress */
    public String getMacAddress() {
        return _settings.get("macaddress");
    }

    public void setMacAddress(String macAddress) {
        setString("macaddress", macAddress);
    }

    /* EduId */
    public String getEduId() {
        return _settings.get("eduid");
    }

    public void setEduId(String eduId) {
        setString("eduid", eduId);
    }

    /* EduToken */
    public String getEduToken() {
        return _settings.get("edutoken");
    }

    public void setEduToken(String eduToken) {
        setString("edutoken", eduToken);
    }

    /* EduName */
    public String getEduName() {
        return _settings.get("eduname");

    }

    public void setEduName(String eduName) {
        setString("eduname", eduName);
    }

    /* TvCommandSet */
    public String getTvCommandSet() {
        return _settings.get("tvcommandset");
    }

    public void setTvCommandSet(String tvCommandSet) {
        setString("tvcommandset", tvCommandSet);
    }

    /* Environment */
    public Environment getEnvironment() {
        // Missing or unknown text maps to Production through Environment.fromString.
        return Environment.fromString(_settings.get("environment"));
    }

    public void setEnvironment(Environment env) {
        setString("environment", env.getText());
    }

    /* timezone */
    public String getTimeZone() {
        return _settings.get("timezone");
    }

    public void setTimeZone(String timeZone) {
        setString("timezone", timeZone);
    }

    /* screen orientation */
    public String getOrientation() {
        return _settings.get("orientation");
    }

    public void setOrientation(String orientation) {
        // Stored lowercased, so Landscape is saved as landscape; a null argument throws
        // NullPointerException.
        setString("orientation", orientation.toLowerCase());
    }

    /* MultiTv */
    public boolean getMultiTv() {
        // An absent key gives false; Boolean.parseBoolean is true only for true in any case, so a
        // stored yes reads as false.
        return getBoolean("multitv", false);
    }

    public void setMultiTv(boolean multiTv) {
        setBoolean("multitv", multiTv);
    }

    /* input */
    public String getInput() {
        return _settings.get("input");

    }
    public void setInput(String input) {
        setString("input", input.toLowerCase());
    }

    public String getVolume() {
        return _settings.get("volume");
    }

    public void setVolume(String volume) {
        setString("volume", volume.toLowerCase());
    }

    public boolean isDesktop() {
        return _isDesktop;
    }

    public String getPlatform() {
       return _settings.get("platform");
    }

    public void setPlatform(String platform) {
        setString("platform", platform);
    }

    public String getDevice() {
        return _settings.get("device");
    }

    public void setDevice(String device) {
        setString("device", device);
    }

    /*      Util Settings       */
    public int getInt(String name, int defaultValue) {
        // The default is used only when the key is absent; a stored non-numeric value such as abc
        // makes Integer.parseInt throw NumberFormatException.
        String value = _settings.get(name);
        if (value != null)
            return Integer.parseInt(value);

        return defaultValue;
    }

    public long getLong(String name, long defaultValue) {
        String value = _settings.get(name);
        if (value != null)
            return Long.parseLong(value);

        return defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = _settings.get(name);
        if (value != null)
            return Boolean.parseBoolean(value);

        return defaultValue;
    }

    public String getString(String name, String defaultValue) {
        String value = _settings.get(name);
        // A key set to null is treated like an absent key, so the default is returned.
        if (value != null)
            return value;

        return defaultValue;
    }

    public void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public void setLong(String key, long value) {
        setString(key, Long.toString(value));
    }

    public void setBoolean(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    public void setString(String key, String value) {
        // Updates memory first, then hands the pair to the provider; every named and typed setter
        // ends here, so each change reaches the provider.
        _settings.put(key, value);
        _settingsProvider.set(key, value);
    }
}
