/*
 * Loads the schedule, either with a forced reload, language and social settings, or with no
 * arguments.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.model.SocialSettings;

public interface IScheduleLoader {

    void load(boolean forceReload, String lang, SocialSettings socialSettings);

    void load();

}
