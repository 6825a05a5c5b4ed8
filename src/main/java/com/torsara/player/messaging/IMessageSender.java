/*
 * Declares what an outgoing message sender offers: start it, send messages, report on sent and
 * pending messages, clear the pending ones, and disconnect.
 */
package com.torsara.player.messaging;

import com.torsara.player.model.message.Message;

import java.io.IOException;
import java.util.Collection;

public interface IMessageSender
{
    boolean start();

    String getThreadState();

    void send(Message message);

    Collection<String> getReport();

    Collection<String> getPendingReport();

    void clearPending() throws IOException;

    void disconnect();
}
