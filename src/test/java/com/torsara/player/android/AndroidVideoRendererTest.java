/*
 * Drives AndroidVideoRenderer through Robolectric's ShadowMediaPlayer. A one-byte clip.mp4 is
 * written under the libGDX external storage path and registered as a 3000 ms medium, and a
 * listener records the prepared and complete events. The main looper is advanced by hand to check
 * that setVideo prepares the clip and reports its duration, and that completion is reported only
 * after 3 s of playback.
 */
package com.torsara.player.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.torsara.player.database.TestLog;
import com.torsara.player.video.AndroidVideoRenderer;
import com.torsara.sdk.interfaces.IVideoListener;
import com.torsara.sdk.model.video.VideoPlayback;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AndroidVideoRendererTest {

    @Test
    public void preparesALocalVideoAndReportsItsEnd() throws Exception {
        // Keeps libGDX from loading native libraries, which the Robolectric JVM cannot load.
        GdxNativesLoader.disableNativesLoading = true;
        // The clip is given to the renderer as the relative path "clip.mp4", yet it is registered
        // under its full path beneath getExternalStoragePath, so Gdx.files needs an AndroidFiles
        // instance.
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication().getAssets());
        File file = new File(Gdx.files.getExternalStoragePath(), "clip.mp4");
        file.getParentFile().mkdirs();
        // The bytes are never decoded; the shadow answers from the media info registered for this
        // path.
        Files.write(file.toPath(), new byte[] { 0 });
        // Robolectric's media player plays what it is told: a 3 s video, prepared at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        final List<String> events = new ArrayList<String>();
        AndroidVideoRenderer renderer = new AndroidVideoRenderer(new TestLog());
        renderer.addVideoListener(new IVideoListener() {
            @Override
            public void onVideoPrepared(VideoPlayback videoPlayback) {
                events.add("prepared " + videoPlayback.getLocalPath());
            }

            @Override
            public void onVideoComplete(VideoPlayback videoPlayback) {
                events.add("complete " + videoPlayback.getLocalPath());
            }
        });
        VideoPlayback playback = new VideoPlayback();
        playback.setLocalPath("clip.mp4");

        renderer.setVideo(playback, 0, 0, 320, 180);
        // The prepare callback is delivered through the main looper, so nothing is recorded until
        // the looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals("prepared clip.mp4", events.get(0));
        assertEquals(3000, renderer.getVideoDuration());

        renderer.startPlayback(playback, 0);
        // At 1000 ms into a 3000 ms clip, playback is still running. The next 2500 ms brings the
        // total to 3500 ms, past the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(renderer.isVideoComplete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(renderer.isVideoComplete());
        assertEquals("complete clip.mp4", events.get(1));
    }
}
