/*
 * Builds one flat string map at construction. The injected version goes in first, then every
 * DefaultConfig pair, then the pairs for the current Settings environment, and each later put
 * overwrites an earlier key. The typed getters parse from that map on every call.
 */
package com.torsara.player.util.configuration;

import com.torsara.player.util.configuration.configs.DefaultConfig;
import com.torsara.player.util.configuration.configs.DevelopmentConfig;
import com.torsara.player.util.configuration.configs.ProductionConfig;
import com.torsara.player.util.configuration.configs.StagingConfig;
import com.torsara.player.util.settings.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Configuration {
	
	private final Map<String, String> _config;
	
	@Inject
	public Configuration(String version, Settings settings) {
		_config = new HashMap<String, String>();
		
		_config.put("version", version);
		loadProperties();
		// Must run after loadProperties so that environment values replace defaults with the same
		// key.
		loadSecondaryProperties(settings);
	}
	
	private void loadProperties() {
		DefaultConfig defaultConfig = new DefaultConfig();
		
		for(KeyValuePair property : defaultConfig.getConfig()) {
			_config.put(property.getKey(), property.getValue());
		}
	}
	
	private void loadSecondaryProperties(Settings settings) {
		List<KeyValuePair> properties = new ArrayList<KeyValuePair>();
		
		// There is no default case, so an environment other than these three adds nothing and only
		// the defaults remain.
		switch (settings.getEnvironment()) {
			case Production:
				properties.addAll(new ProductionConfig().getConfig());
				break;
			case Staging:
				properties.addAll(new StagingConfig().getConfig());
				break;
			case Development:
				properties.addAll(new DevelopmentConfig().getConfig());
				break;
		}
		
		for(KeyValuePair property : properties) {
			_config.put(property.getKey(), property.getValue());
		}
	}
	
	public int getInt(String key) {
		// A missing key passes null to parseInt, which throws NumberFormatException; getLong fails
		// the same way.
		return Integer.parseInt(_config.get(key));
	}
	
	public long getLong(String key) {
		return Long.parseLong(_config.get(key));
	}
	
	public boolean getBoolean(String key) {
		// Unlike the numeric getters, a missing or non-"true" value yields false instead of
		// throwing.
		return Boolean.parseBoolean(_config.get(key));
	}
	
	public String getString(String key) {
		return _config.get(key);
	}
	
}
