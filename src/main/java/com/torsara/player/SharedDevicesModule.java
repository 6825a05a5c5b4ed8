package com.torsara.player;

import com.torsara.player.advertisement.ITvController;
import com.torsara.player.advertisement.TvController;
import com.torsara.player.hosting.DesktopNetworkProvider;
import com.torsara.player.hosting.INetworkProvider;
import com.torsara.player.service.download.AndroidHttpClient;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.IHttpClient;
import com.torsara.player.setup.DesktopWifiSetup;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.util.DesktopSystemUtility;
import com.torsara.player.util.ISystemUtility;
import com.torsara.player.util.network.DesktopNetworkChecker;
import com.torsara.player.util.network.INetworkChecker;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Bindings that the desktop and the Android player share, to classes that run on both: the HTTP
 * client, the download service, the network checks and the device stand-ins (the Wi-Fi access
 * point, the TV and a reboot that restarts the player).
 */
@Module(library = true, complete = false)
public class SharedDevicesModule {

    @Provides
    IHttpClient provideHttpClient(AndroidHttpClient client) {
        return client;
    }

    @Provides
    com.torsara.player.service.download.IDownloadService providePlayerDownloadService(DownloadService service) {
        return service;
    }

    @Provides
    com.torsara.sdk.interfaces.IDownloadService provideSdkDownloadService(DownloadService service) {
        return service;
    }

    @Provides
    INetworkProvider provideNetworkProvider(DesktopNetworkProvider provider) {
        return provider;
    }

    @Provides
    INetworkChecker provideNetworkChecker(DesktopNetworkChecker checker) {
        return checker;
    }

    @Provides
    ISystemUtility provideSystemUtility(DesktopSystemUtility utility) {
        return utility;
    }

    @Provides @Singleton
    IWifiSetup provideWifiSetup() {
        return new DesktopWifiSetup();
    }

    @Provides
    ITvController provideTvController(TvController controller) {
        return controller;
    }
}
