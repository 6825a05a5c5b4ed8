/*
 * Receives messages from one broker queue and hands each to the MessageConsumer registered for its
 * routing key. start launches a consume thread that creates the subscription on demand and then
 * blocks for messages. bind and unbind update the routing-key map at once and send the matching
 * queue bind/unbind operations to a single-thread executor. That executor applies them to the
 * current subscription's channel, or parks them in a pending list that ensureSubscription replays
 * once a subscription exists. The pending list's monitor also guards the subscription, and dispose
 * interrupts the consume thread before it disposes the subscription.
 */
package com.torsara.player.messaging.sender;

import com.torsara.common.logging.ILog;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.messaging.consumer.MessageConsumer;
import com.torsara.player.service.IService;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.utilities.messaging.IChannel;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.messaging.IMessage;
import com.torsara.utilities.messaging.IMessageQueue;
import com.torsara.utilities.messaging.IQueueSubscription;
import com.torsara.utilities.messaging.MessageQueue;
import com.torsara.utilities.messaging.MessagingException;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.MetricCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Connects to a message queue in order to receive incoming messages.
 */
@Singleton
public class IncomingConnection implements IIncomingConnection, IService {
    private final IChannelFactory _channelFactory;
    private final IMetricProvider _metricProvider;
    private final ILog _log;
    private final IMessageQueue _queue;
    private final String _exchangeName;
    /**
     * Operations that arrived while no subscription existed; its monitor also guards every read
     * and write of _subscription.
     */
    private final List<QueueOp> _pendingQueueOps;
    /**
     * Maps a routing key to its consumer; binding a key that is already registered replaces the
     * earlier consumer.
     */
    private final Map<String, MessageConsumer> _consumers;
    /**
     * Guards _consumeThread so that start, setToStopped and dispose see a consistent value.
     */
    private final Object _startLock;
    /**
     * A single thread, so operation batches are applied in the order they were scheduled.
     */
    private final Executor _queueOpExecutor;

    /**
     * Non-null means started; it is cleared by dispose or by the consume thread itself when it
     * exits.
     */
    private Thread _consumeThread;
    private IQueueSubscription _subscription;


    @Inject
    public IncomingConnection(final IChannelFactory channelFactory, final IMetricProvider metricProvider, final Settings settings, final Configuration config, final ILog log) {
        _channelFactory = channelFactory;
        _metricProvider = metricProvider;
        _log = log.getSubLog(this);
        // For example, edu id "7" and edu name "east" give the queue name "PLAYER-7-east".
        _queue = new MessageQueue(getQueueName(settings.getEduId(), settings.getEduName()), false);
        _exchangeName = config.getString("SocialConsumer_exchange");
        _pendingQueueOps = new ArrayList<>();
        _consumers = new HashMap<>();
        _startLock = new Object();
        _queueOpExecutor = Executors.newSingleThreadExecutor();
    }

    private String getQueueName(final String eduId, final String eduName) {
        return String.format("PLAYER-%s-%s", eduId, eduName);
    }

    @Override
    public boolean start() {
        // A second start while the thread reference is set returns false; once it has been
        // cleared, start creates a fresh thread.
        synchronized (_startLock) {
            if (isStarted()) {
                return false;
            }
            else {
                _consumeThread = new Thread() {
                    @Override
                    public void run() {
                        consume();
                    }
                };
                _consumeThread.start();
                return true;
            }
        }
    }

    private boolean isStarted() {
        return _consumeThread != null;
    }

    /**
     * Each pass re-checks the subscription. After a RuntimeException the subscription is disposed
     * and the loop continues, so the next pass creates a new one. An interrupt or a
     * MessagingException ends the thread.
     */
    private void consume() {
        while (true) {
            try {
                final IQueueSubscription subscription = ensureSubscription();

                final IMessage message = subscription.getNext();
                _metricProvider.increment(MetricCategory.Messaging, "TotalMessagesReceived", 1L);
                // The byte counter grows by each message's body size, not by one.
                _metricProvider.increment(MetricCategory.Messaging, "TotalBytesReceived", message.getBodySize());
                consume(message);
            } catch (InterruptedException ignored) {
                _log.info("Consumer thread was interrupted.");
                setToStopped();
                break;
            } catch (MessagingException e) {
                _log.exception(e, "consume");
                // Only this path and the RuntimeException path dispose the subscription here;
                // after an interrupt, dispose() handles it.
                disposeSubscription();
                setToStopped();
                break;
            } catch (RuntimeException e) {
                _log.error(e.getClass().getName());
                _log.exception(e, "consume");
                disposeSubscription();
            }
        }
    }

    /**
     * A message whose routing key has no consumer is only logged and then dropped. A consumer's
     * RuntimeException is logged so that it cannot reach the receive loop.
     */
    private void consume(final IMessage message) {
        final String routingKey = message.getRoutingKey();
        _log.verbose("Received message with routing key " + routingKey);

        final MessageConsumer consumer = findConsumerForRoutingKey(routingKey);
        if (consumer != null) {
            try {
                consumer.post(message);
            } catch (RuntimeException e) {
                _log.exception(e, String.format("consume(%s)", routingKey));
            }
        }
    }

    private void setToStopped() {
        synchronized (_startLock) {
            // After dispose() a new consume thread may already run; its reference stays.
            if (_consumeThread == Thread.currentThread()) {
                _consumeThread = null;
            }
        }
    }

    private MessageConsumer findConsumerForRoutingKey(final String routingKey) {
        MessageConsumer consumer;
        synchronized (_consumers) {
            consumer = _consumers.get(routingKey);
            if (consumer == null) {
                _log.warn("Could not find a consumer for routing key '%s'.", routingKey);
            }
        }
        return consumer;
    }

    private IQueueSubscription ensureSubscription() throws MessagingException, InterruptedException {
        synchronized (_pendingQueueOps) {
            // dispose() interrupts this thread before it disposes the subscription, so none is
            // created after dispose().
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            if (_subscription != null) {
                return _subscription;
            }

            // This is assigned before the pending operations run, because executeQueueOps reads
            // the channel from _subscription. If the replay throws, the MessagingException reaches
            // consume(), which disposes this subscription.
            _subscription = _channelFactory.createSubscription(_queue, true);

            if (!_pendingQueueOps.isEmpty()) {
                try {
                    executeQueueOps(_pendingQueueOps);
                } finally {
                    // As in scheduleQueueOps, a failed batch still releases its waiting bind().
                    for (final QueueOp queueOp : _pendingQueueOps) {
                        queueOp.setToDone();
                    }
                    _pendingQueueOps.clear();
                }
            }
            return _subscription;
        }
    }

    /**
     * Each operation is marked done right after its own bind or unbind. A batch's latch sits on
     * its last operation, so it is released only after the earlier operations have run. A
     * MessagingException skips the rest of the batch.
     */
    private void executeQueueOps(final Collection<QueueOp> queueOps) throws MessagingException {
        final IChannel channel = _subscription.getChannel();

        for (final QueueOp queueOp : queueOps) {
            final String routingKey = queueOp.getRoutingKey();
            switch (queueOp.getType()) {
                case Bind:
                    _log.debug("Binding queue to routing key '%s'.", routingKey);
                    _queue.bind(channel, _exchangeName, routingKey);
                    break;
                case Unbind:
                    _queue.unbind(channel, _exchangeName, routingKey);
                    break;
            }

            queueOp.setToDone();
        }
    }

    @Override
    public void unbind(final Collection<String> routingKeys) {
        synchronized (_consumers) {
            for (final String routingKey : routingKeys) {
                _consumers.remove(routingKey);
            }
        }

        scheduleQueueOps(routingKeys, QueueOpType.Unbind, null);
    }

    /**
     * Each call runs on one queue-op thread, so batches from separate calls run in call order.
     * The caller never blocks on _pendingQueueOps here.
     */
    private void scheduleQueueOps(final Collection<String> routingKeys, final QueueOpType opType, final CountDownLatch waitLatch) {
        _queueOpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<QueueOp> queueOps = toQueueOps(routingKeys, opType);
                // Holding this monitor keeps the subscription from being created or disposed while
                // the batch is checked and applied.
                synchronized (_pendingQueueOps) {
                    if (_subscription != null) {
                        try {
                            executeQueueOps(queueOps);
                        } catch (MessagingException e) {
                            _log.exception(e, opType.toString().toLowerCase());
                        }

                        // The waiting bind() is released even if the batch failed part-way.
                        if (waitLatch != null) {
                            waitLatch.countDown();
                        }
                    } else {
                        if (waitLatch != null) {
                            if (queueOps.isEmpty()) {
                                // Nothing to wait for
                                waitLatch.countDown();
                            } else {
                                // With keys a, b and c, the latch goes on c's operation, so it
                                // opens once the replay reaches c.
                                queueOps.get(queueOps.size() - 1).setWaitLatch(waitLatch);
                            }
                        }

                        // The operations stay here until the consume thread creates a subscription
                        // in ensureSubscription.
                        _pendingQueueOps.addAll(queueOps);
                    }
                }
            }
        });
    }

    private List<QueueOp> toQueueOps(final Collection<String> routingKeys, final QueueOpType opType) {
        final List<QueueOp> queueOps = new ArrayList<>(routingKeys.size());
        for (final String routingKey : routingKeys) {
            queueOps.add(new QueueOp(routingKey, opType));
        }
        return queueOps;
    }

    /**
     * Consumers are registered before the bind is scheduled, so a message that arrives right after
     * the broker bind already finds its consumer. With waitForBind, the call returns only when the
     * batch has been applied, or when pending operations are replayed after a subscription is
     * created. An interrupt restores the flag and returns without waiting.
     */
    @Override
    public void bind(MessageConsumer consumer, boolean waitForBind) {
        _log.debug("Registering consumer [%s].", consumer.toString());

        final Collection<String> routingKeys = consumer.getRoutingKeys();
        synchronized (_consumers) {
            // Registering consumer for each routing key
            for (final String routingKey : routingKeys) {
                _consumers.put(routingKey, consumer);
            }
        }

        final CountDownLatch latch = waitForBind ? new CountDownLatch(1) : null;
        scheduleQueueOps(routingKeys, QueueOpType.Bind, latch);
        if (latch != null) {
            try {
                _log.debug("[Consumer: %s] Waiting for bind operations to complete.", consumer.getName());
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void dispose() {
        // The work runs on its own thread, so the caller never waits for the _startLock or
        // _pendingQueueOps monitors.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                _log.debug("Disposing.");

                synchronized (_startLock) {
                    if (_consumeThread != null) {
                        _consumeThread.interrupt();
                        // Clearing the reference here means the old thread's setToStopped leaves
                        // alone any thread started afterwards.
                        _consumeThread = null;
                    }
                }

                disposeSubscription();
            }
        };
        thread.start();
    }

    /**
     * Taking the same monitor as ensureSubscription and the scheduled batches keeps their channel
     * use from overlapping with disposal.
     */
    private void disposeSubscription() {
        synchronized (_pendingQueueOps) {
            if (_subscription != null) {
                _subscription.dispose();
                _subscription = null;
            }
        }
    }

    @Override
    public boolean checkHealth() {
        // Only whether the consume thread reference is set; the subscription's state is not
        // checked.
        final boolean isHealthy = isStarted();
        _log.info("RabbitMQ message consumer is %srunning.", isHealthy ? "" : "not ");
        return isHealthy;
    }

    private enum QueueOpType {
        Bind,
        Unbind,
    }

    private class QueueOp {
        private final String _routingKey;
        private final QueueOpType _type;
        private CountDownLatch _waitLatch;

        public QueueOp(String routingKey, QueueOpType type) {
            _routingKey = routingKey;
            _type = type;
        }

        public String getRoutingKey() {
            return _routingKey;
        }

        public QueueOpType getType() {
            return _type;
        }

        public void setWaitLatch(final CountDownLatch waitLatch) {
            _waitLatch = waitLatch;
        }

        /**
         * This can run twice for one operation: once in executeQueueOps and again in the finally
         * block of ensureSubscription. A second countDown on the latch, which starts at one, has
         * no further effect.
         */
        public void setToDone() {
            if (_waitLatch != null) {
                _waitLatch.countDown();
            }
        }
    }
}
