/*
 * Message sender that does nothing. start reports false, the state and report getters return null,
 * and send, clearPending and disconnect ignore their calls.
 */
package com.torsara.apps.test;

import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.model.message.Message;

import java.io.IOException;
import java.util.Collection;

public class MessageSender implements IMessageSender {

    @Override
    public boolean start() {
        return false;
    }

    @Override
    public String getThreadState() {
        return null;
    }

    @Override
    public void send(Message message) {

    }

    @Override
    public Collection<String> getReport() {
        return null;
    }

    @Override
    public Collection<String> getPendingReport() {
        return null;
    }

    @Override
    public void clearPending() throws IOException {

    }

    @Override
    public void disconnect() {

    }
}
