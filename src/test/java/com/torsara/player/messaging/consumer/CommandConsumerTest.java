/*
 * Checks that a "reloadschedule" command from the server shows "Updating..." and loads the
 * schedule again. The test registers itself on the bus and collects each ScheduleLoadedEvent into
 * a queue, while ShownNotifications records the notification texts shown. An initial load is
 * awaited before the connection starts, so the second event can only come from the command.
 */
package com.torsara.player.messaging.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.player.advertisement.TvController;
import com.torsara.player.hosting.NotificationPublisher;
import com.torsara.player.hosting.ScheduleLoader;
import com.torsara.player.hosting.launcher.ScheduleLoadedEvent;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;
import com.torsara.player.hosting.model.SocialSettings;
import com.torsara.player.messaging.sender.IncomingConnection;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.testutil.PlayerFixture;
import com.torsara.utilities.metric.MetricProvider;
import com.torsara.utilities.rest.RestClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandConsumerTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Filled by the bus on whatever thread posts, and drained by the test with timed polls.
     */
    private final BlockingQueue<ScheduleLoadedEvent> _schedules = new LinkedBlockingQueue<>();

    /**
     * Receives events because the test registers itself on the bus; ThreadEnforcer.ANY allows
     * posting from any thread.
     */
    @Subscribe
    public void onScheduleLoaded(ScheduleLoadedEvent event) {
        _schedules.add(event);
    }

    @Test(timeout = 60000)
    public void reloadScheduleCommandShowsUpdatingAndLoadsTheScheduleAgain() throws Exception {
        PlayerFixture player = new PlayerFixture(_folder.getRoot());
        player.settings.setEduToken("token");
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(this);
        IncomingConnection incoming = new IncomingConnection(player.channels, new MetricProvider(), player.settings, player.config, player.log);
        ScheduleLoader schedule = new ScheduleLoader(Platform.Desktop, new RestClient(player.mapper, player.log),
                new TimerExecutor(null, null, player.config, bus, player.log),
                new EndpointProvider(player.config, player.settings), player.settings, player.config, bus, player.log);
        ShownNotifications bar = new ShownNotifications();
        CommandConsumer consumer = ServerSide.inject(new CommandConsumer(schedule, new NotificationPublisher(bar), new TvController(player.log),
                ShownNotifications.localizer(player.mapper, player.log), player.mapper, player.settings, null, bus, player.log),
                bus, incoming);

        // The start: the schedule with the preferences it was last loaded with (those of the
        // backend stand-in's schedule).
        SocialSettings social = new SocialSettings();
        social.setProfanityFilterLevel(ProfanityFilterLevel.None);
        social.setTwitterApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        social.setInstagramApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        social.setYelpApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        social.setFacebookApprovalLevel(SocialFeedApprovalLevel.AutoApprove);
        schedule.load(true, "en", social);
        // The first load's event is taken off the queue, so the later poll can only see the
        // reload's event.
        assertNotNull(_schedules.poll(20, TimeUnit.SECONDS));
        incoming.start();
        consumer.initialize();

        // Commands come on routing key "PlayerCommands.<eduId>.Server" with the command name in
        // lower case.
        ServerSide.publish(player, "PlayerCommands." + player.eduId + ".Server", "{\"command\":\"reloadschedule\"}");

        // The text and the new schedule come from separate queues, so both must arrive within 20
        // s, in either order.
        assertEquals("Updating...", bar.texts.poll(20, TimeUnit.SECONDS));
        assertNotNull(_schedules.poll(20, TimeUnit.SECONDS));
        incoming.dispose();
        ServerSide.deleteQueue(player);
    }
}
