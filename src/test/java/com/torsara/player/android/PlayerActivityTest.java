package com.torsara.player.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.view.SetupState;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.util.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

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
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("player.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT value FROM settings WHERE key = ?", new String[] { "edutoken" });
        assertTrue(cursor.moveToFirst());
        assertEquals("token", cursor.getString(0));
        cursor.close();
        db.close();
    }
}
