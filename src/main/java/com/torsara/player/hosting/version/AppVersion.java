/*
 * Plain data record for the reply that VersionChecker's REST call reads from the version endpoint.
 * Only getAppVersion is read by the code shown.
 */
package com.torsara.player.hosting.version;

public class AppVersion
{
    private String _appName;
    /**
     * VersionChecker treats the player as current when the local "version" setting is at least
     * this value.
     */
    private int _appVersion;
    private String _jarUrl;
    private String _state;

    public String getAppName()
    {
        return _appName;
    }

    public void setAppName(final String appName)
    {
        _appName = appName;
    }

    public int getAppVersion()
    {
        return _appVersion;
    }

    public void setAppVersion(final int appVersion)
    {
        _appVersion = appVersion;
    }

    public String getJarUrl()
    {
        return _jarUrl;
    }

    public void setJarUrl(final String jarUrl)
    {
        _jarUrl = jarUrl;
    }

    public String getState()
    {
        return _state;
    }

    public void setState(final String state)
    {
        _state = state;
    }
}
