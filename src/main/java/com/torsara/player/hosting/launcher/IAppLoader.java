/*
 * Contract for loading a schedule's apps: initializing for an item, picking the default app,
 * resetting the app list, loading single apps and dropping old ones.
 */
package com.torsara.player.hosting.launcher;

import java.util.List;

import org.joda.time.ReadableInstant;

/**
 * AppLoader loads schedule and applications.
 */
public interface IAppLoader {

    void initialize(String itemId);

    AppDefinition getDefaultApp();

    void resetSchedule(List<AppDefinition> apps);

    void loadApp(AppDefinition app);

    void removeOldApps(ReadableInstant thisScheduleActiveAsOf);

}
