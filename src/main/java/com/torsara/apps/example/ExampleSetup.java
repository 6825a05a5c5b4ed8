/*
 * Test setup that keeps the base setup and app definition as they are, passing both calls straight
 * to TestBase.
 */
package com.torsara.apps.example;

import com.torsara.apps.test.TestBase;
import com.torsara.player.hosting.launcher.AppDefinition;

public class ExampleSetup extends TestBase {
    @Override
    public void setup() {
        super.setup();
    }

    @Override
    public AppDefinition createApp() {
        return super.createApp();
    }


}
