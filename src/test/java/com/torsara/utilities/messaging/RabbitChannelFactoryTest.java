/*
 * Checks against a live broker what happens when the broker closes a subscription's channel, here
 * by binding to a missing exchange. After that, the subscription's getNext throws instead of
 * returning.
 */
package com.torsara.utilities.messaging;

import static org.junit.Assert.fail;

import com.torsara.testutil.PlayerFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RabbitChannelFactoryTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * The timeout turns a getNext that blocks forever into a test failure.
     */
    @Test(timeout = 30000)
    public void aChannelClosedByTheBrokerEndsTheSubscription() throws Exception {
        IQueueSubscription subscription = new PlayerFixture(_folder.getRoot()).listen();
        try {
            new MessageQueue("unknown", true).bind(subscription.getChannel(), "no-such-exchange", "key");
            fail("Bound to a missing exchange");
        } catch (MessagingException expected) {
        }
        try {
            subscription.getNext();
            fail("getNext returned on a closed channel");
        } catch (MessagingException expected) {
        }
    }
}
