/*
 * Data record holding an id, message text, MessageType, exchange name and routing key, with every
 * field marked DataMember for the sdk data layer.
 */
package com.torsara.player.model.event.connection;

import com.torsara.player.model.message.MessageType;
import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

public class FailedMessageEvent {
    /**
     * isAutoInc is false, so the id is the string the caller passes to create.
     */
    @DataMember
    @DataId(isAutoInc = false)
    public String _id;
    @DataMember
    public String message;
    @DataMember
    public MessageType messageType;
    @DataMember
    public String exchangeName;
    @DataMember
    public String routingKey;

    /**
     * Copies each argument into a new instance field by field; nothing is checked, so null
     * arguments are stored as given.
     */
    public static FailedMessageEvent create(String id, String message, MessageType messageType, String exchangeName, String routingKey) {
        FailedMessageEvent evt = new FailedMessageEvent();
        evt._id = id;
        evt.message = message;
        evt.messageType = messageType;
        evt.exchangeName = exchangeName;
        evt.routingKey = routingKey;

        return evt;
    }
}
