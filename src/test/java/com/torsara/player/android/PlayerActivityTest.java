/*
 * Boots PlayerActivity under Robolectric with libGDX natives off and inspects its Dagger object
 * graph. The first test starts from empty settings and checks the listener type, the splash
 * screen's setup state and the platform name, then that a written setting reaches player.db. The
 * second test writes device settings to the same database before launch, then checks that the
 * timer executor's report names both heartbeat timers.
 */
package com.torsara.player.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.torsara.player.AndroidPlayerModule;
import com.torsara.player.database.AndroidSqlConnectionFactory;
import com.torsara.player.database.TestLog;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.view.SetupState;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.util.settings.DbSettingsProvider;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.timer.TimerExecutor;

import dagger.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * A Dagger module added onto AndroidPlayerModule that only declares TimerExecutor as an entry
     * point, so a graph extended with plus() can return it.
     */
    @Module(addsTo = AndroidPlayerModule.class, injects = TimerExecutor.class)
    static class Timers {
    }

    @Test
    public void startsThePlayerWithTheAndroidBindings() {
        GdxNativesLoader.disableNativesLoading = true;
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        assertTrue(activity.getApplicationListener() instanceof GameHost);
        // A new device has no edu token: setup() takes the device setup branch.
        assertEquals(SetupState.INIT, activity.getGraph().get(SplashScreen.class).getState());
        Settings settings = activity.getGraph().get(Settings.class);
        assertEquals("GooglePlay", settings.getPlatform());

        // The settings live in the Android database.
        settings.setEduToken("token");
        // Opened read-only through SQLiteDatabase rather than through Settings, so the row shows
        // that the value reached the database file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("player.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Settings are key/value rows, and the edu token's key is "edutoken".
        Cursor cursor = db.rawQuery("SELECT value FROM settings WHERE key = ?", new String[] { "edutoken" });
        assertTrue(cursor.moveToFirst());
        assertEquals("token", cursor.getString(0));
        cursor.close();
        db.close();
    }

    @Test
    public void deviceWithATokenStartsThePlayerServices() {
        GdxNativesLoader.disableNativesLoading = true;
        // An assigned device: its settings are in the Android database before the player starts.
        Context context = RuntimeEnvironment.getApplication();
        TestLog log = new TestLog();
        // Writes through the same database file the activity opens later, so the values are
        // present when the player starts.
        DbSettingsProvider stored = new DbSettingsProvider(new AndroidSqlConnectionFactory(context.getDatabasePath("player.db"), log), log);
        stored.set("eduid", "android-edu");
        stored.set("eduname", "lobby");
        stored.set("edutoken", "token");

        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        // The backend stand-in serves the latest version, so the timers start, with Android's own.
        TimerExecutor timers = activity.getGraph().plus(new Timers()).get(TimerExecutor.class);
        // The joined report doubles as the assertion message, so a failure lists the timers that
        // were started.
        String report = String.join("\n", timers.getReport());
        assertTrue(report, report.contains("HeartbeatTimer") && report.contains("AndroidHeartbeatTimer"));
    }
}
