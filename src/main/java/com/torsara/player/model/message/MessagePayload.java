package com.torsara.player.model.message;

/**
 * Base of the payloads that outgoing messages carry as JSON.
 */
public abstract class MessagePayload {
}
