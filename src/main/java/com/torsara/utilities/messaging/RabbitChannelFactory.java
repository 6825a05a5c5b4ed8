package com.torsara.utilities.messaging;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;

/**
 * Opens channels on one RabbitMQ connection built from an IExchangeConfig. The connection is
 * made on first use and recovers by itself after a network failure. TLS uses the JVM's default
 * SSL context, so the broker's certificate must be trusted by the JVM.
 */
public class RabbitChannelFactory implements IChannelFactory {
    private final IExchangeConfig _config;
    private Connection _connection;

    public RabbitChannelFactory(final IExchangeConfig config) {
        _config = config;
    }

    @Override
    public IChannel createChannel() throws MessagingException {
        return new RabbitChannel(openChannel());
    }

    @Override
    public IQueueSubscription createSubscription(final IMessageQueue queue, final boolean autoAck) throws MessagingException {
        return new RabbitQueueSubscription(openChannel(), queue, autoAck);
    }

    private Channel openChannel() throws MessagingException {
        try {
            return connection().createChannel();
        } catch (IOException e) {
            throw new MessagingException("Could not open a channel", e);
        }
    }

    /**
     * Connects when there is no open connection, and declares the config's exchange as a durable
     * topic exchange.
     */
    private synchronized Connection connection() throws MessagingException {
        if (_connection != null && _connection.isOpen()) {
            return _connection;
        }
        if (_connection != null) {
            _connection.abort();
        }

        final ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(_config.getHost());
        factory.setPort(_config.getPort());
        factory.setUsername(_config.getUserName());
        factory.setPassword(_config.getPassword());
        factory.setRequestedHeartbeat(_config.getHeartbeat());
        factory.setConnectionTimeout(_config.getTimeout());
        try {
            if (_config.useSsl()) {
                factory.useSslProtocol(SSLContext.getDefault());
            }
            _connection = factory.newConnection();
            final Channel channel = _connection.createChannel();
            channel.exchangeDeclare(_config.getName(), "topic", true);
            channel.close();
            return _connection;
        } catch (IOException | TimeoutException | NoSuchAlgorithmException e) {
            throw new MessagingException(String.format("Could not connect to %s:%d", _config.getHost(), _config.getPort()), e);
        }
    }
}
