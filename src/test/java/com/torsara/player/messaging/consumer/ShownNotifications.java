package com.torsara.player.messaging.consumer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.view.NotificationBar;
import com.torsara.player.util.localization.Localizer;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.testutil.TestGdx;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The notification bar without drawing: records each text it is asked to show. Stands in for the
 * libGDX application too, running posted runnables at once, and gives libGDX its desktop files so
 * the player's string tables load.
 */
public class ShownNotifications extends NotificationBar {
    public final BlockingQueue<String> texts = new LinkedBlockingQueue<>();

    public ShownNotifications() {
        super(null);
        Gdx.files = new LwjglFiles();
        TestGdx.installApplication();
    }

    /** The player's English strings. */
    public static ILocalizer localizer(ObjectMapper mapper, ILog log) {
        return new Localizer(new InternalFileHandleResolver(), mapper, log);
    }

    @Override
    public void showNotification(SocialItem item, String text) {
        texts.add(text);
    }
}
