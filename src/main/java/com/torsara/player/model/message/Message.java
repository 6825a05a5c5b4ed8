package com.torsara.player.model.message;

/**
 * Base class for messages to the backend.
 */
public abstract class Message 
{
	/**
	 * Data pertaining to the message.
	 */
	private final Object _payload;
	/**
	 * The MessageType of this message.
	 */
	private final MessageType _messageType;
	/**
	 * The exchange this message will be published to.
	 */
	private final String _exchangeName;
	/**
	 * The routing key this message is published with.
	 */
	private final String _routingKey;
	
	/**
	 * The only constructor for a Message. Subclasses provide specific
	 * constructors for the different kinds of messages.
	 */
	protected Message(
	        final Object payload, 
	        final MessageType type,
			final String exchangeName,
			final String routingKey)
	{
		// All four fields are final and set only here, so a message never changes after
		// construction; nulls are stored as given.
		this._payload = payload;
		this._messageType = type;
		this._exchangeName = exchangeName;
		this._routingKey = routingKey;
	}
	
	/**
	 * Used for accessing the message data.
	 */
	public Object getPayload()
	{
		// Returns the stored reference, so later changes to a mutable payload show through the
		// message.
		return this._payload;
	}
	
	/**
	 * Identifies what kind of message this is, and so what its payload holds.
	 */
	public MessageType getMessageType()
	{
		return this._messageType;
	}

	/**
	 * The exchange this message is published to.
	 */
	public String getExchangeName()
	{
		return this._exchangeName;
	}
	
	/**
	 * The routing key that decides where this message is delivered.
	 */
	public String getRoutingKey()
	{
		return this._routingKey;
	}
}
