/*
 * Event that wraps one Message in a public field set by its constructor.
 */
package com.torsara.player.model.event.connection;

import com.torsara.player.model.message.Message;

public class SendMessageEvent
{
    public Message message;
    
    public SendMessageEvent(Message message)
    {
        this.message = message;
    }
    
}
