/*
 * Asks a remote version endpoint whether this player build is the newest one.
 * isLatestPlayerVersion sends the stored token and the app name as request parameters. It reads
 * the reply into an AppVersion and compares that version with the locally configured "version"
 * integer. One RestClient, built in the constructor, serves every call to this singleton.
 */
package com.torsara.player.hosting.version;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.RestClientException;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.utilities.rest.RestClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionChecker
{
    public final static int TARGET_ANDROID_SDK = 14;

    /**
     * Sent as the "appname" parameter so the endpoint knows which app's version to return.
     */
    private static final String APP_NAME = "Player";

    private final EndpointProvider _endpointProvider;
    private final Settings _settings;
    private final Configuration _config;
    private final RestClient _restClient;
    private final ILog _log;

    @Inject
    public VersionChecker(final EndpointProvider endpointProvider,
                          final Settings settings,
                          final Configuration config,
                          final ObjectMapper objectMapper,
                          final ILog log)
    {
        _endpointProvider = endpointProvider;
        _settings = settings;
        _config = config;
        // The client uses the injected ObjectMapper to turn replies into objects, here AppVersion.
        _restClient = new RestClient(objectMapper, log);
        _log = log.getSubLog(this);
    }

    public boolean isLatestPlayerVersion()
    {
        final String token = _settings.getEduToken();

        if (token == null)
        {
            // Without a token no request is made, and the build counts as current.
            return true;
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("appname", VersionChecker.APP_NAME);

        try
        {
            final AppVersion app = _restClient.get(_endpointProvider.getVersionEndpoint(), AppVersion.class,
                                                   params);

            // Example: local 12, server 12 gives true; local 11, server 12 gives false.
            return _config.getInt("version") >= app.getAppVersion();
        }
        catch (final RestClientException e)
        {
            _log.exception(e, "isLatestPlayerVersion");
        }

        // Only a RestClientException reaches this line. It is logged, and the build is then
        // reported as not current.
        return false;
    }
}
