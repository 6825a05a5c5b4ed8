/*
 * Lists the Staging settings: broker server, SSL flag, port and the two API URLs. Configuration
 * puts them after the defaults, so keys that match take these values.
 */
package com.torsara.player.util.configuration.configs;

import com.torsara.player.util.configuration.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class StagingConfig {

	public List<KeyValuePair> getConfig() {
		List<KeyValuePair> config = new ArrayList<KeyValuePair>();
		
		config.add(new KeyValuePair("rabbit_server", "203.0.113.45"));
		config.add(new KeyValuePair("rabbit_ssl", "true"));
		config.add(new KeyValuePair("rabbit_port", "5671"));
		config.add(new KeyValuePair("base_endpoint", "https://staging-api.example/v1/"));
		config.add(new KeyValuePair("version_endpoint", "https://staging-api.example/v1/version"));
		
		return config;
	}
	
}
