/*
 * Carries out remote commands for this player. initialize binds the routing key
 * PlayerCommands.<eduId>.Server without waiting. post parses each message as a PlayerCommand and
 * matches its text, ignoring case, against three commands: reloadschedule posts a localized
 * notification and reloads the schedule, reloadopeninghours reloads opening hours, and resetwifi
 * resets wifi and then posts a ShutdownEvent on the bus. Any other text is ignored.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.player.advertisement.ITvController;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.model.command.PlayerCommand;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.utilities.messaging.IMessage;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class CommandConsumer extends MessageConsumer
{
    private final IScheduleLoader _scheduleLoader;
    private final NotificationPublisher _notificationPublisher;
    private final ITvController _tvController;
    private final ILocalizer _localizer;
    private final ObjectMapper _mapper;
    private final Settings _settings;
    private final IWifiSetup _wifiSetup;
    private final Bus _bus;

    @Inject
    public CommandConsumer(IScheduleLoader scheduleLoader,
                           NotificationPublisher notificationPublisher,
                           ITvController tvController,
                           ILocalizer localizer,
                           ObjectMapper mapper,
                           Settings settings,
                           IWifiSetup wifiSetup,
                           Bus bus,
                           ILog log)
    {
        super("Command");

        _scheduleLoader = scheduleLoader;
        _notificationPublisher = notificationPublisher;
        _tvController = tvController;
        _localizer = localizer;
        _mapper = mapper;
        _settings = settings;
        _wifiSetup = wifiSetup;
        _bus = bus;
        _log = log.getSubLog(this);
    }

    public void initialize()
    {
        _log.debug("Registering consumer to listen to commands.");

        synchronized (_routingKeys)
        {
            // For example, an eduId of 42 gives the key PlayerCommands.42.Server.
            _routingKeys.add(String.format("PlayerCommands.%s.Server", _settings.getEduId()));
        }

        // Bound from the caller's thread, without waiting for the bind to complete.
        _incomingConnection.bind(this, false);
    }

    @Override
    public boolean post(IMessage message)
    {
        try
        {
            // Jackson reads the raw body bytes directly here, unlike the other consumers, which
            // convert the body to a string first.
            PlayerCommand cmd = _mapper.readValue(message.getBody(), PlayerCommand.class);
            if (cmd != null)
            {
                String cmdText = cmd.getCommand();
                // A null or empty command text is skipped without a log entry.
                if (!StringUtils.isEmpty(cmdText))
                {
                    _log.info("Received command: %s", cmdText);

                    if (StringUtils.equalsIgnoreCase("reloadschedule", cmdText))
                    {
                        // The user-facing notification is posted before the schedule load starts.
                        _notificationPublisher.post(_localizer.get("Updating"));
                        _scheduleLoader.load();
                    }
                    else if (StringUtils.equalsIgnoreCase("reloadopeninghours", cmdText))
                    {
                        _tvController.reloadOpeningHours();
                    }
                    else if (StringUtils.equalsIgnoreCase("resetwifi", cmdText))
                    {
                        // resetwifi takes effect only when the device setting equals odroidxu3,
                        // ignoring case. On any other device it is only logged.
                        if (StringUtils.equalsIgnoreCase("odroidxu3", _settings.getDevice()))
                        {
                            _wifiSetup.resetWifi(true);
                            // The shutdown event is posted only after resetWifi returns, and only
                            // if it did not throw.
                            _bus.post(new ShutdownEvent());
                        }
                        else
                        {
                            _log.error("Tried to reset wifi on non-xu3 device. Device = " + _settings.getDevice());
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            _log.exception(e, "post");
        }

        // post returns true in every path, including for unknown commands and after an exception
        // was logged.
        return true;
    }

    @Override
    public boolean checkHealth()
    {
        return true;
    }
}
