/*
 * Removes advertisements that the server bans. initialize adds the routing key
 * <eduId>.BanAdvertisement and asks the incoming connection to bind, without waiting. post parses
 * each message body as a BanAdvertisement and removes the ad with that id from the AdProvider
 * shared with AdvertisementConsumer.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.model.message.payload.BanAdvertisement;
import com.torsara.player.util.settings.Settings;
import com.torsara.utilities.messaging.IMessage;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BanAdvertisementConsumer extends MessageConsumer
{
    private final ObjectMapper _objectMapper;
    private final AdProvider _adProvider;
    private final Settings _settings;

    @Inject
    public BanAdvertisementConsumer(ObjectMapper mapper,
                                    AdProvider adProvider,
                                    Settings settings,
                                    ILog log)
    {
        super("BanAdvertisement");

        _objectMapper = mapper;
        _adProvider = adProvider;
        _settings = settings;
        _log = log.getSubLog(this);
    }

    public void initialize()
    {
        _log.debug("Registering consumer to listen for ban advertisement messages.");
        synchronized (_routingKeys)
        {
            // For example, an eduId of 42 gives the key 42.BanAdvertisement.
            String key = String.format("%s.BanAdvertisement", _settings.getEduId());
            _routingKeys.add(key);
        }

        // Does not wait for the bind to complete.
        _incomingConnection.bind(this, false);
    }

    @Override
    public boolean post(IMessage message)
    {
        // The body is converted to a string before Jackson reads it, as AdvertisementConsumer also
        // does.
        String json = bytesToString(message.getBody());
        _log.verbose("Received ban advertisement message.");

        try
        {
            BanAdvertisement ad = _objectMapper.readValue(json, BanAdvertisement.class);
            if (ad != null)
            {
                // Removal is by id alone. What happens for an id AdProvider does not hold is up to
                // removeAdvertisement.
                _adProvider.removeAdvertisement(ad.getAdvertisementId());
                return true;
            }
            else
            {
                _log.error("Ban advertisement message was null, cannot process.");
            }
        }
        catch (Exception e)
        {
            _log.exception(e, "post");
        }

        // Reached only after a null parse result or an exception, so false marks a message that
        // was not applied.
        return false;
    }

    @Override
    public boolean checkHealth()
    {
        return true;
    }
}
