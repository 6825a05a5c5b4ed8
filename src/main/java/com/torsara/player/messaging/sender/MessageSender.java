/*
 * Serializes outgoing message payloads to JSON, queues them and publishes each one once from a
 * single background thread started by start(). The constructor starts an asynchronous load of
 * stored ProofOfPlay rows, and until onLoaded runs, send() parks new messages in a side list.
 * Afterwards addToPending queues each message and stores a ProofOfPlay one as a row, which doSend
 * deletes after a successful publish. The monitor of _pending guards the loaded flag, the side
 * list and every insert or delete on the table; _publishLock guards the channel, and _startLock
 * guards the started flag.
 */
package com.torsara.player.messaging.sender;

import com.torsara.common.logging.ILog;
import com.torsara.player.database.DbException;
import com.torsara.player.database.ISqlConnection;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.database.ISqlCursor;
import com.torsara.player.database.ISqlLoaderListener;
import com.torsara.player.messaging.IMessageSender;
import com.torsara.player.model.event.connection.FailedMessageEvent;
import com.torsara.player.model.event.connection.SendMessageEvent;
import com.torsara.player.model.message.Message;
import com.torsara.player.model.message.MessageType;
import com.torsara.player.service.IService;
import com.torsara.player.util.shell.command.ColumnResponse;
import com.torsara.utilities.messaging.IChannel;
import com.torsara.utilities.messaging.IChannelFactory;
import com.torsara.utilities.messaging.MessagingException;
import com.torsara.utilities.metric.IMetricProvider;
import com.torsara.utilities.metric.IValueMetricProvider;
import com.torsara.utilities.metric.MetricCategory;
import com.torsara.utilities.metric.ValueMetric;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

/**
 * A singleton that queues outgoing messages and publishes them on a messaging
 * channel from a background thread. Proof-of-play messages are also stored in
 * the database until they have been processed.
 */
@Singleton
public class MessageSender implements IService, IMessageSender {
    /**
     * Each row is a FailedMessageEvent keyed by the message id.
     */
    private static final String TABLE_NAME = "unsent_messages";

    private final IChannelFactory _channelFactory;
    private final ISqlConnectionFactory _sqlConnectionFactory;
    private final ObjectMapper _objectMapper;
    private final IMetricProvider _metricProvider;
    private final ILog _log;
    /**
     * The queue also serves as the monitor for load, insert, delete and clear steps, so those
     * steps never interleave.
     */
    private final BlockingQueue<SendArgs>_pending;
    /**
     * Holds messages sent before the load finishes; onLoaded drains it under the _pending monitor.
     */
    private final List<SendArgs> _arrivedWhileLoading;
    private final Object _startLock;
    private final Object _publishLock;

    /**
     * Set once by onLoaded and read by send, both while holding _pending.
     */
    private boolean _isLoaded;
    private boolean _isStarted;
    private IChannel _channel;

    /**
     * Text describing the send thread's current step, returned by getThreadState.
     */
    private String _threadState;

    private int _totalBytesSent;
    private int _totalMessagesSent;
    private DateTime _lastMessageSentTime;
    private int _totalMessagesFailed;
    private DateTime _lastMessageFailedTime;

    @Inject
    public MessageSender(IChannelFactory channelFactory,
                         ISqlConnectionFactory sqlConnectionFactory,
                         ObjectMapper objectMapper,
                         IMetricProvider metricProvider,
                         ILog log) {
        _channelFactory = channelFactory;
        _sqlConnectionFactory = sqlConnectionFactory;
        _objectMapper = objectMapper;
        _metricProvider = metricProvider;
        _log = log.getSubLog(this);
        _pending = new LinkedBlockingQueue<>();
        _arrivedWhileLoading = new ArrayList<>();
        _startLock = new Object();
        _publishLock = new Object();

        resetMetrics();
        // The registered provider reports the queue size each time metrics are collected.
        _metricProvider.addValueMetricProvider(new ValueMetricProvider());

        _threadState = "Created.";
        // The table must exist before asyncLoad reads it. _sqlLoaderListener is non-null here
        // because instance field initializers run before the constructor body.
        _sqlConnectionFactory.ensureTableExists(TABLE_NAME, FailedMessageEvent.class);
        _sqlConnectionFactory.asyncLoad(TABLE_NAME, _sqlLoaderListener);
    }

    private ISqlLoaderListener _sqlLoaderListener = new ISqlLoaderListener() {
        @Override
        public void onLoaded(ISqlCursor cursor) {
            synchronized (_pending) {
                // A second callback does nothing, so stored rows are never queued twice.
                if (_isLoaded)
                    return;

                _isLoaded = true;

                // Each row keeps its stored id, so removeFromDb later deletes that same row. A row
                // that fails to read is logged and skipped.
                while (cursor.moveToNext()){
                    try {
                        FailedMessageEvent event = (FailedMessageEvent)cursor.get();
                        // The row is put straight on the queue rather than through addToPending,
                        // so it is not inserted into the table a second time.
                        _pending.put(new SendArgs(event));
                    }
                    catch (Exception ex){
                        _log.exception(ex, "load");
                    }
                }

                if (!_arrivedWhileLoading.isEmpty()){
                    _log.debug(
                        "%s messages arrived while loading from db.",
                        Integer.toString(_arrivedWhileLoading.size()));

                    for (SendArgs args : _arrivedWhileLoading){
                        // These go through addToPending, so their ProofOfPlay rows are written
                        // only after the load has already read the table.
                        addToPending(args);
                    }

                    _arrivedWhileLoading.clear();
                }
            }
        }
    };

    public int getPendingCount() {
        return _pending.size();
    }

    /**
     * This method is only called from within a synchronized (_pending) block.
     */
    private void addToPending(SendArgs args){
        try{
            _pending.put(args);
        }
        catch (InterruptedException ignored){
        }

        if (!mustBeSent(args.getMessageType())){
            return;
        }

        // save to db
        ISqlConnection connection = null;

        try{
            connection = _sqlConnectionFactory.create();

            connection.insert(
                TABLE_NAME,
                FailedMessageEvent.create(
                    args.getId(),
                    args.getMessage(),
                    args.getMessageType(),
                    args.getExchange(),
                    args.getRoutingKey()));
        }
        catch (Exception ex){
            _log.exception(ex, String.format(
                "saveToDb(%s)",
                args.getId()));
        }
        finally {
            if (connection != null){
                connection.close();
            }
        }
    }

    /**
     * Only ProofOfPlay messages are stored and later deleted; every other type exists only in
     * memory.
     */
    private static boolean mustBeSent(MessageType messageType){
        return messageType == MessageType.ProofOfPlay;
    }

    @Override
    public boolean start() {
        // Checking and setting the flag under _startLock lets at most one send thread start.
        // doSend clears the flag when it exits, so start can launch a new thread.
        synchronized (_startLock) {
            if (_isStarted) return false; // Already started.
            _isStarted = true;
        }

        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doSend();
            }
        });

        sendThread.start();
        return true;
    }

    @Subscribe
    public void onSendMessageEvent(SendMessageEvent event){
        Message message= event.message;
        _log.verbose(
            "Received a send message event for a " + message.getMessageType() + " message.");
        send(message);
    }

    /** {@inheritDoc} */
    @Override
    public void send(Message message) {
        String messageString = toString(message);

        // A payload that failed to serialize is dropped after toString has logged it.
        if (messageString == null) {
            return;
        }

        // This constructor gives the message a new random UUID as its id.
        SendArgs args = new SendArgs(
            messageString,
            message.getMessageType(),
            message.getExchangeName(),
            message.getRoutingKey());

        _log.verbose(
            "Enqueuing message (Id: %s, Type: %s, Message: %s).",
            args.getId(),
            args.getMessageType().toString(),
            args.getMessage());

        // Holding _pending keeps this insert from interleaving with the initial load, clearPending
        // or the send thread's delete. Until the load completes, the message waits in
        // _arrivedWhileLoading, so the load does not read its row back as a second copy.
        synchronized (_pending){
            if (_isLoaded) {
                addToPending(args);
            } else {
                _arrivedWhileLoading.add(args);
            }
        }
    }

    /**
     * Serializes only the payload; the type, exchange and routing key travel separately in
     * SendArgs.
     */
    private String toString(Message message) {
        try {
            return _objectMapper.writeValueAsString(message.getPayload());
        } catch (JsonProcessingException e) {
            _log.exception(e, String.format("toString(%s)", message.getMessageType()));
            return null;
        }
    }

  /**
   * Loops until interrupted, blocking on take() whenever the queue is empty.
   */
  private void doSend() {
      //noinspection InfiniteLoopStatement
      while(true) {
          SendArgs args;
          _threadState = "Waiting for next message.";

          try {
              args = _pending.take();
          } catch(InterruptedException ignored) {
              // An interrupt is the only way out of the loop.
              _log.error("Send thread was interrupted. Exiting.");
              _threadState = "Stopped.";

              synchronized (_startLock){
                  _isStarted = false;
              }

              return;
          }

          MessageType messageType = args.getMessageType();
          String message = args.getMessage();
          _threadState = String.format("Processing '%s'.", message);

          // Each message gets one attempt. A failure is logged, counted and posted as a metric,
          // and the message is not put back on the queue; a stored row stays for the next load.
          try{
              // The byte and success counters change only after publish returns without throwing.
              publish(message, args.getExchange(), args.getRoutingKey());
              incrementBytes(message);
              incrementSuccessfulMessages();
          }
          catch(Exception ex){
              _threadState = String.format("Error processing '%s'.", message);

              String errorMessage = String.format(
                  "publish(Id: %s, MessageType: %s)",
                  args.getId(),
                  messageType);

              _log.exception(ex, errorMessage);

              incrementFailedMessages();
              // Failures are posted as a metric event, unlike successes, which only increment
              // counters.
              _metricProvider.post(MetricCategory.Messaging, "FailedMessage", errorMessage);
              continue;
          }

          // The stored row is deleted once the publish succeeded.
          if (mustBeSent(messageType)){
              _threadState = String.format("Removing '%s' from the database.", message);

              // The delete holds _pending so it cannot interleave with an insert, the initial load
              // or clearPending.
              synchronized (_pending){
                  removeFromDb(args);
              }
          }
      } // while (true)
    }

    /**
     * Creates the channel lazily and reuses it until disconnect clears it. publish calls this
     * while already holding _publishLock, which works because Java monitors are reentrant.
     */
    private void connect() throws MessagingException{
        synchronized (_publishLock){
            if (_channel == null){
                _channel = _channelFactory.createChannel();
            }
        }
    }

    private void publish(String message, String exchangeName, String routingKey)
        throws MessagingException {

        synchronized (_publishLock){
            connect();
            // The payload is encoded as UTF-8 bytes, the same encoding incrementBytes counts.
            _channel.publish(exchangeName, routingKey, message.getBytes(java.nio.charset.StandardCharsets.UTF_8), null);
            _log.verbose("[Method: publish] %s", message);
        }
    }

      /**
     * Unconditionally delete an entry from the db. No syncing is done in this method.
     */
    private void removeFromDb(SendArgs args){
        ISqlConnection connection = null;

        try{
            connection = _sqlConnectionFactory.create();
            // The row is matched on its _id column: the UUID written by addToPending or the id
            // read during the load.
            connection.delete(TABLE_NAME, String.format(
                "_id = '%s'",
                args.getId()));
        }
        catch (Exception ex){
            _log.exception(ex, "removeFromDb");
        }
        finally {
            if (connection != null){
                connection.close();
            }
        }
    }

    private void incrementBytes(String messageString) {
        try {
            // Counts UTF-8 bytes, not characters: "héllo" has 5 characters but adds 6, because "é"
            // takes two bytes.
            int byteCount = messageString.getBytes("UTF-8").length;
            _metricProvider.increment(MetricCategory.Messaging, "TotalBytesSent", byteCount);
        } catch(UnsupportedEncodingException ex) {
            _log.exception(ex, "incrementBytes");
        }
    }

    private void incrementSuccessfulMessages() {
        _lastMessageSentTime = new DateTime();
        _totalMessagesSent++;
        _metricProvider.increment(MetricCategory.Messaging, "TotalMessagesSent");
    }

    private void incrementFailedMessages() {
        // Records only local counters; doSend posts the failure metric itself.
        _lastMessageFailedTime = new DateTime();
        _totalMessagesFailed++;
    }

    @Override
    public Collection<String> getReport()  {
        ColumnResponse response = new ColumnResponse();

        response.setHeader("Successful", "Failed", "Pending");

        // Before the first success or failure, the time reads as null, giving for example "0
        // (null)".
        response.addRow(
            _totalMessagesSent + " (" + _lastMessageSentTime + ')',
            _totalMessagesFailed + " (" + _lastMessageFailedTime + ')',
            getPendingCount());

        return response.getResponse();
    }

    @Override
    public Collection<String> getPendingReport() {
        ColumnResponse response = new ColumnResponse();
        response.setHeader("Id", "Message Type", "Exchange", "Routing Key", "Message");

        // Holding _pending keeps load and insert steps from adding to the queue during the
        // listing; the send thread's take() does not use this monitor.
        synchronized (_pending) {
            for (SendArgs args : _pending) {
                response.addRow(
                    args.getId(),
                    args.getMessageType(),
                    args.getExchange(),
                    args.getRoutingKey(),
                    args.getMessage());
            }
        }

        return response.getResponse();
    }

    private void resetMetrics() {
        _totalMessagesSent = 0;
        _lastMessageSentTime = null;
        _totalMessagesFailed = 0;
        _lastMessageFailedTime = null;
    }

    private class ValueMetricProvider implements IValueMetricProvider {

        public List<ValueMetric> getValues() {
            List<ValueMetric> metrics = new ArrayList<>();
            metrics.add(
                new ValueMetric(
                    MetricCategory.Messaging,
                    "MessagesPending",
                    _pending.size()));
            return metrics;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean checkHealth() {
        boolean healthy = true;

        // resetMetrics runs only in the constructor, so after one failure this returns false for
        // the rest of the object's life.
        if (_totalMessagesFailed > 0) {
            _log.debug(
                "MessageFactory is not healthy because of %s failed messages.",
                Integer.toString(_totalMessagesFailed));
            healthy = false;
        }

        return healthy;
    }

    /**
     * Wipe out all pending messages.
     */
    @Override
    public void clearPending() throws IOException {
        // Clears the queue, the side list and every stored row under _pending. A message the send
        // thread has already taken is not affected. If the delete fails, the in-memory queues are
        // already empty and the error is rethrown as IOException.
        synchronized (_pending){
            _pending.clear();
            _arrivedWhileLoading.clear();

            ISqlConnection connection = null;

            try{
                connection = _sqlConnectionFactory.create();
                connection.delete(TABLE_NAME);
            }
            catch (DbException ex){
                _log.exception(ex, "clear");
                throw new IOException(ex);
            }
            finally {
                if (connection != null){
                    connection.close();
                }
            }
        }
    }

    @Override
    public String getThreadState() {
        return _threadState;
    }

    @Override
    public void disconnect() {
        // Disposes the channel; the next publish opens a new one through connect.
        synchronized (_publishLock){
            if (_channel != null){
                _channel.dispose();
                _channel = null;
            }
        }
    }

    /**
     * A fixed record of one queued message; its id links it to its stored row.
     */
    private class SendArgs {
        private final String _id;
        private final String _message;
        private final MessageType _messageType;
        private final String _exchange;
        private final String _routingKey;

        public SendArgs(
            String message,
            MessageType messageType,
            String exchange,
            String routingKey){

            _id = UUID.randomUUID().toString();
            _message = message;
            _messageType = messageType;
            _exchange = exchange;
            _routingKey = routingKey;
        }

        public SendArgs(FailedMessageEvent event){
            // Reuses the stored id so the row can be deleted after publishing.
            _id = event._id;
            _message = event.message;
            _messageType = event.messageType;
            _exchange = event.exchangeName;
            _routingKey = event.routingKey;
        }

        public String getId() {
            return _id;
        }

        public String getMessage() {
            return _message;
        }

        public MessageType getMessageType() {
            return _messageType;
        }

        public String getExchange() {
            return _exchange;
        }

        public String getRoutingKey() {
            return _routingKey;
        }
    } // private class SendArgs
} // public class MessageSender{}
