/*
 * Receives advertisements for this device over the message bus and hands them to AdProvider.
 * initialize starts a thread that first binds the routing key <eduId>.Update.AdSender and then
 * sends an HTTP request to the send-ads endpoint. post parses each message as an Advertisement,
 * downloads its avatar and, for Instagram and Graphics ads, its main resource, and adds the ad
 * only if any required resource arrived. post returns true for every non-null parsed ad, including
 * one that is dropped.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.model.advertisement.Advertisement;
import com.torsara.sdk.model.advertisement.AdvertisementType;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.utilities.messaging.IMessage;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AdvertisementConsumer extends MessageConsumer
{
    private final ObjectMapper _objectMapper;
    private final IRestClient _client;
    private final IDownloadService _downloadService;
    private final AdProvider _adProvider;
    private final EndpointProvider _endpointProvider;
    private final Settings _settings;

    @Inject
    public AdvertisementConsumer(ObjectMapper mapper,
                                 IRestClient client,
                                 IDownloadService downloadService,
                                 AdProvider adProvider,
                                 EndpointProvider endpointProvider,
                                 Settings settings,
                                 ILog log)
    {
        super("Advertisement");

        _objectMapper = mapper;
        _client = client;
        _downloadService = downloadService;
        _adProvider = adProvider;
        _endpointProvider = endpointProvider;
        _settings = settings;
        // _log is inherited from MessageConsumer and is replaced here by a sub-log scoped to this
        // instance.
        _log = log.getSubLog(this);
    }

    /**
     * Returns at once. The waiting bind and the HTTP request run on a new thread, so the caller is
     * not blocked by either. A runtime exception on that thread ends it without loading ads.
     */
    public void initialize()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                registerConsumer();
                loadAds();
            }
        });
        thread.start();
    }

    private void registerConsumer()
    {
        _log.debug("Registering consumer to listen for advertisements.");
        // The key is added under the collection's own lock, as the other consumers' initialize
        // methods also do.
        synchronized (_routingKeys)
        {
            // For example, an eduId of 42 gives the key 42.Update.AdSender.
            String key = String.format("%s.Update.AdSender", _settings.getEduId());
            _routingKeys.add(key);
        }
        // Waits until the keys are bound, so the ads that loadAds then asks for reach a bound queue.
        _incomingConnection.bind(this, true);
    }

    /**
     * Sends a GET to the send-ads endpoint with the device's token and eduid as parameters. Only
     * RestClientException is caught and logged, so a failed request leaves the already-bound
     * consumer with no ads until messages arrive some other way.
     */
    private void loadAds()
    {
        _log.debug("Loading advertisements.");

        String url = _endpointProvider.getSendAdsEndpoint();
        Map<String, String> params = new HashMap<>();
        params.put("token", _settings.getEduToken());
        params.put("eduid", _settings.getEduId());
        try
        {
            // The response body is discarded. Ads reach the player only through post.
            _client.get(url, String.class, params);
        }
        catch (RestClientException e)
        {
            _log.error("[Method: loadAds] %s", e.getMessage());
        }
    }

    @Override
    public boolean post(IMessage message)
    {
        String json = bytesToString(message.getBody());
        _log.verbose("Received advertisement message.");

        try
        {
            Advertisement ad = _objectMapper.readValue(json, Advertisement.class);
            if (ad != null)
            {
                boolean isValidAd = true;
                String avatarResourcePath  = ad.getAvatarResourcePath();
                if (avatarResourcePath != null)
                {
                    // A failed avatar download leaves isValidAd unchanged, so the ad is still
                    // added, just without an avatar local path.
                    Resource resource = _downloadService.get(avatarResourcePath, 20);
                    if (resource != null)
                        ad.setAvatarLocalPath(resource.getFilePath());
                }

                // If advertisement needs a resource then get it
                AdvertisementType adType = ad.getAdvertisementType();
                // Only these two types need a downloaded resource. Every other type, and a null
                // type, skips this block and stays valid.
                if (adType == AdvertisementType.Instagram || adType == AdvertisementType.Graphics)
                {
                    // The ad becomes valid again only if the URL is present and the download
                    // returns a resource. A null resourceUrl also drops the ad.
                    isValidAd = false;
                    String resourceUrl = ad.getResourceUrl();
                    if (resourceUrl != null)
                    {
                        Resource resource = _downloadService.get(resourceUrl, 300);

                        if (resource != null)
                        {
                            ad.setResourceLocalPath(resource.getFilePath());
                            isValidAd = true;
                        }
                    }
                }

                if (isValidAd)
                    _adProvider.addAdvertisement(ad);
                else
                    _log.warn("Ad has resource that failed to download, we're not adding the ad to the AdProvider");

                // true means the message was consumed, whether the ad was added or dropped. false
                // comes only from a null parse result or an exception.
                return true;
            }
            else
            {
                _log.error("Advertisement was null, cannot process.");
            }
        }
        catch (Exception e)
        {
            // An exception from parsing, downloading or AdProvider is logged here, and post then
            // returns false.
            _log.exception(e, "post");
        }

        return false;
    }

    @Override
    public boolean checkHealth()
    {
        // Health is reported as good in every case.
        return true;
    }
}
