/*
 * Runs an advertisement end to end. A loopback HTTP server serves two media files, and
 * PlayerFixture supplies channels, database, settings and mapper. ServerSide.inject wires
 * AdvertisementConsumer and BanAdvertisementConsumer onto the bus and the IncomingConnection. An
 * update message published to the server makes the ad appear in AdProvider with both files
 * downloaded; a ban message for its id then removes it. The connection is started before the
 * consumers are initialized.
 */
package com.torsara.player.messaging.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.advertisement.TvController;
import com.torsara.player.messaging.sender.IncomingConnection;
import com.torsara.player.messaging.sender.MessageSender;
import com.torsara.player.service.download.DbResourceCache;
import com.torsara.player.service.download.AndroidHttpClient;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.HttpDownloader;
import com.torsara.player.util.EndpointProvider;
import com.torsara.sdk.model.advertisement.Advertisement;
import com.torsara.sdk.model.advertisement.AdvertisementType;
import com.torsara.testutil.LoopbackServer;
import com.torsara.testutil.PlayerFixture;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.rest.RestClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdvertisementConsumerTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    @Test(timeout = 60000)
    public void adFromTheServerIsServedUntilItIsBanned() throws Exception {
        // The ad JSON below points at these paths, so the downloaded files can be compared with
        // these exact bodies.
        LoopbackServer media = new LoopbackServer();
        media.put("/ad.png", "ad image");
        media.put("/avatar.png", "avatar image");
        String mediaUrl = media.url("");

        PlayerFixture player = new PlayerFixture(_folder.getRoot());
        player.settings.setEduToken("token");
        Bus bus = new Bus(ThreadEnforcer.ANY);
        MetricProvider metrics = new MetricProvider();
        IncomingConnection incoming = new IncomingConnection(player.channels, metrics, player.settings, player.config, player.log);
        DownloadService downloads = new DownloadService(new HttpDownloader(new AndroidHttpClient(player.log), player.log),
                new DbResourceCache(player.db, player.log), metrics, player.log);
        // The download service is given a temporary folder before any consumer can download.
        downloads.initialize(_folder.newFolder("files").getPath());
        final AdProvider ads = new AdProvider(new TvController(player.log),
                new MessageSender(player.channels, player.db, player.mapper, metrics, player.log),
                metrics, player.settings, player.config, player.log);
        AdvertisementConsumer adConsumer = ServerSide.inject(new AdvertisementConsumer(player.mapper, new RestClient(player.mapper, player.log),
                downloads, ads, new EndpointProvider(player.config, player.settings), player.settings, player.log), bus, incoming);
        BanAdvertisementConsumer banConsumer = ServerSide.inject(new BanAdvertisementConsumer(player.mapper, ads, player.settings, player.log),
                bus, incoming);
        incoming.start();
        adConsumer.initialize();
        banConsumer.initialize();

        // The message goes to routing key "<eduId>.Update.AdSender"; its resourceUrl and
        // avatarResourcePath point at the loopback server.
        ServerSide.publish(player, player.eduId + ".Update.AdSender", "{\"id\":\"ad-1\",\"advertisementType\":\"Graphics\","
                + "\"proofOfPlayReferenceId\":\"ref-1\",\"showings\":5,\"impressions\":1,"
                + "\"resourceUrl\":\"" + mediaUrl + "/ad.png\",\"avatarResourcePath\":\"" + mediaUrl + "/avatar.png\"}");
        // waitFor polls until the ad arrives; if it never does, the assertion fails.
        assertTrue(PlayerFixture.waitFor(() -> !ads.getAds().isEmpty()));

        // The lookup by Graphics matches the advertisementType in the published JSON.
        Advertisement ad = ads.getAdvertisement(AdvertisementType.Graphics);
        assertEquals("ad-1", ad.getId());
        // Both local files hold exactly the served bodies, so both the ad image and the avatar
        // were downloaded.
        assertEquals("ad image", new String(Files.readAllBytes(new File(ad.getResourceLocalPath()).toPath()), "UTF-8"));
        assertEquals("avatar image", new String(Files.readAllBytes(new File(ad.getAvatarLocalPath()).toPath()), "UTF-8"));

        // A ban naming the ad's id must empty the provider's list.
        ServerSide.publish(player, player.eduId + ".BanAdvertisement", "{\"advertisementId\":\"ad-1\"}");
        assertTrue(PlayerFixture.waitFor(() -> ads.getAds().isEmpty()));

        // Releases the connection, the server-side queue and the media server; this runs only if
        // every assertion passed.
        incoming.dispose();
        ServerSide.deleteQueue(player);
        media.stop();
    }
}
