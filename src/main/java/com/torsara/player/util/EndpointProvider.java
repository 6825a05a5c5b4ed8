/*
 * Turns relative API paths into full URLs. Four getters append a fixed path to the base_endpoint
 * value from Configuration, while getVersionEndpoint picks a whole URL from the Settings
 * environment. Both dependencies are injected once and held for the singleton's lifetime.
 */
package com.torsara.player.util;

import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EndpointProvider {

	private static final String APPINSTANCES_ENDPOINT = "appframework/appinstances/byvenue";
	private static final String CONNECT_ENDPOINT = "notifications/connect";
	private static final String SENDADS_ENDPOINT = "player/ads/send";
	private static final String THEME_ENDPOINT = "appframework/theme";
	
	private final Configuration	_config;
	private final Settings _settings;
	
	@Inject
	public EndpointProvider(Configuration config, Settings settings) {
		_config = config;
		_settings = settings;
	}
	
	public String getAppInstancesEndpoint() {
		return getEndpoint(APPINSTANCES_ENDPOINT);
	}
	
	public String getConnectEndpoint() {
		return getEndpoint(CONNECT_ENDPOINT);
	}
	
	public String getSendAdsEndpoint() {
		return getEndpoint(SENDADS_ENDPOINT);
	}
	
	public String getThemeEndpoint() {
		return getEndpoint(THEME_ENDPOINT);
	}
	
	public String getVersionEndpoint() {
		// Stays null if the environment matches none of the three cases, so the caller gets null
		// instead of a URL.
		String baseEndpoint = null;
		
		switch (_settings.getEnvironment()) {
			case Development:
				baseEndpoint = "https://dev-api.example/v1/edu/app/deployment";
				break;
			case Staging:
				baseEndpoint = "https://staging-api.example/v1/edu/app/deployment";
				break;
			case Production:
				baseEndpoint = "https://api.example/v1/edu/app/deployment";
				break;
			default:
				break;
		}
		
		return baseEndpoint;
	}
	
	private String getEndpoint(String endpoint) {
		// This is plain concatenation with no separator added, so the base value must end in a
		// slash, as the environment configs' values do; a missing key yields "null" plus the path.
		return _config.getString("base_endpoint") + endpoint;
	}

}
