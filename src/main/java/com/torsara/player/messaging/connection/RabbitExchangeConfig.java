/*
 * Reads the RabbitMQ exchange and connection settings from a Configuration under the rabbit_* keys
 * and exposes them read-only through IExchangeConfig. Every value is read once, in the
 * constructor, and held in final fields.
 */
package com.torsara.player.messaging.connection;

import com.torsara.player.util.configuration.Configuration;
import com.torsara.utilities.messaging.IExchangeConfig;

public class RabbitExchangeConfig implements IExchangeConfig
{
     private final String _name;
     private final String _host;
     private final String _userName;
     private final String _password;
     private final int _port;
     private final int _heartbeat;
     private final int _timeout;
     private final boolean _useSsl;

     /**
      * Each getter returns the value captured here, so a later change to the Configuration is not
      * seen by an existing instance. Values that are missing or malformed are handled however
      * Configuration's getString, getInt and getBoolean handle them.
      */
     public RabbitExchangeConfig(Configuration config)
     {
          _name = config.getString("rabbit_exchange");
          _host = config.getString("rabbit_server");
          _userName = config.getString("rabbit_user");
          _password = config.getString("rabbit_password");
          _port = config.getInt("rabbit_port");
          _heartbeat = config.getInt("rabbit_heartbeat");
          _timeout = config.getInt("rabbit_timeout");
          _useSsl = config.getBoolean("rabbit_ssl");
     }

     public String getName() { return _name; }

     public String getHost() { return _host; }

     public String getUserName() { return _userName; }

     public String getPassword() { return _password; }

     public int getPort() { return _port; }

     public int getHeartbeat() { return _heartbeat; }

     public int getTimeout() { return _timeout; }

     public boolean useSsl() { return _useSsl; }
}
