/*
 * An Android Activity that runs the app test harness instead of the player. It builds an
 * AndroidTestContext from this Activity, its application context and the ActivityManager system
 * service. It then hands libGDX an ExampleRun of SampleApp on that context, and getTestContext
 * returns the same context after onCreate.
 */
package com.torsara.player.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.torsara.apps.example.SampleApp;
import com.torsara.test.AndroidTestContext;
import com.torsara.test.example.ExampleRun;

/**
 * Android start of the app test harness: runs SampleApp with ExampleRun's test data and actions on
 * the Android services.
 */
public class TestRunActivity extends AndroidApplication {
    private AndroidTestContext _testContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _testContext = new AndroidTestContext(this, getApplicationContext(), (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        initialize(new ExampleRun(SampleApp.class, _testContext), new AndroidApplicationConfiguration());
    }

    public AndroidTestContext getTestContext() {
        return _testContext;
    }
}
