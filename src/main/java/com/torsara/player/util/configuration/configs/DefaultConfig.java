/*
 * Supplies the base settings shared by all environments as an ordered list of key/value strings,
 * built fresh on each getConfig call. Configuration loads this list before the environment list,
 * which may override any key.
 */
package com.torsara.player.util.configuration.configs;

import com.torsara.player.util.configuration.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class DefaultConfig {
	
	public List<KeyValuePair> getConfig() {
		List<KeyValuePair> config = new ArrayList<KeyValuePair>();
		
		config.add(new KeyValuePair("package_name", "com.torsara.player"));
		config.add(new KeyValuePair("rabbit_user", "player"));
		config.add(new KeyValuePair("rabbit_password", "RABBIT_PASSWORD_PLACEHOLDER"));
		config.add(new KeyValuePair("rabbit_exchange", "adserver"));
		// Every value is a string, and numeric ones are parsed only when read through
		// Configuration's getInt or getLong, so a non-numeric value fails at that read rather than
		// here.
		config.add(new KeyValuePair("rabbit_heartbeat", "15"));
		config.add(new KeyValuePair("rabbit_timeout", "30000"));
		
		config.add(new KeyValuePair("PlayerSuffix", ".Player"));
		config.add(new KeyValuePair("HeartbeatMessage", "Heartbeat"));
		config.add(new KeyValuePair("NewHeartbeatMessage", "NewHeartbeat"));
		config.add(new KeyValuePair("ProofOfPlayMessage", "ProofOfPlay"));
		config.add(new KeyValuePair("FeedRequestMessage", "SocialFeed.Request.Player"));
		config.add(new KeyValuePair("FailedToPlayMessage", "FailedToPlay"));
		config.add(new KeyValuePair("LogMessage", "Log"));
		config.add(new KeyValuePair("CrashReportMessage", "CrashReport.Player"));
		
		config.add(new KeyValuePair("SocialConsumer_exchange", "adserver"));
		
		// Timer values carry no unit in the data, so a change must keep whatever unit the code
		// reading that key expects.
		config.add(new KeyValuePair("ImpressionTimer", "1"));
		config.add(new KeyValuePair("UnsentMessagesTimer", "30"));
		config.add(new KeyValuePair("UnsentMessages_delayThreshold", "420000"));
		config.add(new KeyValuePair("FeedActivityTimer", "1"));
		config.add(new KeyValuePair("HealthCheckTimer", "120"));
		config.add(new KeyValuePair("PublishMetricsTimer", "1"));
		config.add(new KeyValuePair("AndroidHeartbeatTimer", "1"));
		config.add(new KeyValuePair("HeartbeatTimer", "30"));
		config.add(new KeyValuePair("MaintenanceTimer", "60"));
		config.add(new KeyValuePair("stability_requirement", "60000"));
		config.add(new KeyValuePair("self_termination_wait", "70"));
		
		// Kept as a string like the rest; it must parse as an int if it is read with getInt.
		config.add(new KeyValuePair("shell_port", "8001"));
		
		return config;
	}
	
}
