/*
 * Fetches the app schedule from a REST endpoint on a background thread and answers each response
 * with one bus event: an UpdatePreferencesEvent when display or social preferences differ, a
 * ShutdownEvent when stored edu settings changed, or else a ScheduleLoadedEvent carrying the
 * converted schedule. The three-argument load records the preferences to compare against, then
 * calls load(), which uses _loadLock, _isLoading and _shouldRedownload so that only one download
 * thread runs at a time. Each run ends by scheduling another load on the timer executor, so the
 * loader keeps polling once started.
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppSchedule;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.hosting.launcher.ScheduleLoadedEvent;
import com.torsara.player.hosting.launcher.UpdatePreferencesEvent;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AppScheduleData;
import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.player.hosting.launcher.data.AssetType;
import com.torsara.player.hosting.launcher.data.EduSetting;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.model.SocialSettings;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.timer.TempTimer;
import com.torsara.player.util.timer.TimerExecutor;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Duration;

public class ScheduleLoader implements IScheduleLoader {

    /**
     * Delays given to scheduleDownload: DOWNLOAD_FREQ after a successful run, RETRY_FREQ after any
     * failure, IMMEDIATELY when a load was requested while a run was active.
     */
    private static final Duration DOWNLOAD_FREQ = Duration.standardHours(1);
    private static final Duration RETRY_FREQ = Duration.standardSeconds(60);
    private static final Duration IMMEDIATELY = Duration.standardSeconds(0);

    private final Platform _platform;
    private final IRestClient _client;
    private final TimerExecutor _timerExecutor;
    private final EndpointProvider _endpointProvider;
    private final Settings _settings;
    private final Configuration _config;
    private final Bus _bus;
    private final ILog _log;

    /**
     * _isLoading and _shouldRedownload are only read and written while holding _loadLock;
     * _shouldRedownload folds any number of requests made during one run into a single immediate
     * reload.
     */
    private final Object _loadLock;
    private boolean _isLoading;
    private boolean _shouldRedownload;

    /**
     * Preferences the player currently runs with, compared by settingsChanged against every
     * response; nothing in this class copies response values into them.
     */
    private boolean _isLandscape;
    private String _language;
    private SocialSettings _socialSettings;

    @Inject
    public ScheduleLoader(
            Platform platform,
            IRestClient client,
            TimerExecutor timerExecutor,
            EndpointProvider endpointProvider,
            Settings settings,
            Configuration config,
            Bus bus,
            ILog log) {
        _platform = platform;
        _client = client;
        _timerExecutor = timerExecutor;
        _endpointProvider = endpointProvider;
        _settings = settings;
        _config = config;
        _bus = bus;
        _log = log.getSubLog(this);
        _loadLock = new Object();
    }

    @Override
    public void load(boolean isLandscape, String language, SocialSettings socialSettings) {
        // The fields are written before the guarded load(), so a call made during an active run
        // still changes what the next comparison uses, even though that call only sets
        // _shouldRedownload.
        _isLandscape = isLandscape;
        _language = language;
        _socialSettings = socialSettings;
        load();
    }

    @Override
    public void load() {
        // If start is already loading:
        synchronized (_loadLock) {
            // A call during an active run starts no second thread; the running thread sees the
            // flag when it finishes and schedules an immediate reload.
            if (_isLoading) {
                _log.debug("[Method: startLoad] Already loading.");
                _shouldRedownload = true;
                return;
            }
            _isLoading = true;
        }
        _log.info("Loading schedule.");
        // Kick off download asynchronously:
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                _log.debug("Running startLoad thread.");
                Map<String, String> params = new HashMap<>();
                params.put("token", _settings.getEduToken());
                params.put("version", _config.getString("version"));
                boolean isSuccess = true;
                try {
                    AppScheduleData scheduleData = _client.get(_endpointProvider.getAppInstancesEndpoint(), AppScheduleData.class, params);
                    if (scheduleData != null) {
                        _log.debug("Received schedule with %s apps.", Integer.toString(scheduleData.getAppInstanceResponses().size()));
                        // Only one outcome is posted per response, in this priority: preference
                        // changes, then edu setting changes, then the schedule.
                        // eduSettingsChanged, which also stores new values, is therefore not
                        // evaluated when preferences differ, and ScheduleLoadedEvent is posted
                        // only when neither check finds a change.
                        if (settingsChanged(scheduleData)) {
                            _bus.post(new UpdatePreferencesEvent(scheduleData.getIsLandscape(), scheduleData.getLanguage(), scheduleData.getProfanityFilterLevel(),
                                    scheduleData.getTwitterApprovalLevel(), scheduleData.getInstagramApprovalLevel(), scheduleData.getYelpApprovalLevel(),
                                    scheduleData.getFacebookApprovalLevel()));
                        } else if (eduSettingsChanged(scheduleData.getEduSettings())) {
                            _log.info("At least one edu setting have been updated, restarting Player to activate new settings.");
                            _bus.post(new ShutdownEvent());
                        } else {
                            AppSchedule schedule = convert(scheduleData);
                            _bus.post(new ScheduleLoadedEvent(schedule));
                        }
                    } else {
                        isSuccess = false;
                        // A null response is turned into an exception so the generic catch below
                        // logs it and the retry delay applies.
                        throw new Exception("Response is not of type 'AppScheduleData'.");
                    }
                } catch (RestClientException e) {
                    // On access denied, the edu identity is cleared before
                    // shutdown so the player restarts in setup mode. The retry below is still
                    // scheduled.
                    if (e.getErrorCode() == RestClientException.ACCESS_DENIED) {
                        _log.error("Got an access denied from the server. Clearing edu info, to restart in setup mode.");
                        _settings.setEduId(null);
                        _settings.setEduToken(null);
                        _settings.setEduName(null);
                        _bus.post(new ShutdownEvent());
                    }
                    _log.error("[Method: startLoad] %s", e.getMessage());
                    isSuccess = false;
                } catch (Exception e) {
                    isSuccess = false;
                    _log.exception(e, "startLoad");
                }
                // _isLoading is cleared under the lock before the reload check, so a load()
                // arriving after this block starts a new thread, while one arriving before it only
                // sets _shouldRedownload.
                synchronized (_loadLock) {
                    _isLoading = false;
                    // If the download was requested while we were loading, start again
                    if (_shouldRedownload) {
                        _shouldRedownload = false;
                        // The early return skips the normal delay, so the success or failure of
                        // this run no longer affects the timing.
                        scheduleDownload(IMMEDIATELY);
                        return;
                    }
                }
                // Example: a failed request leads to load() again after 60 seconds, a successful
                // one after 3600 seconds; runs that posted a ShutdownEvent schedule a further load
                // too.
                scheduleDownload(isSuccess ? DOWNLOAD_FREQ : RETRY_FREQ);
            }
        });
        t.start();
    }

    /**
     * Builds an AppSchedule with one AppDefinition per entry of the response, in response order,
     * each given the optional powered-by asset.
     */
    private AppSchedule convert(AppScheduleData scheduleData) {
        AppSchedule schedule = new AppSchedule();
        for (AppDefinitionData appDefData : scheduleData.getAppInstanceResponses()) {
            AppDefinition appDef = new AppDefinition(appDefData);
            addPoweredBySetting(appDef.getAssets());
            schedule.getApps().add(appDef);
        }
        return schedule;
    }

    /**
     * Adds a String asset named PoweredByMessage to the list returned by getAssets() when the
     * settings store holds a value under that name; when the setting is absent nothing is added.
     */
    private void addPoweredBySetting(List<Asset> assets) {
        String settingName = "PoweredByMessage";
        String poweredByMessage = _settings.getString(settingName, null);
        if (poweredByMessage != null) {
            assets.add(Asset.create(settingName, AssetType.String, false, poweredByMessage));
        }
    }

    // Returns true if schedule specific settings have been updated.
    private boolean settingsChanged(AppScheduleData scheduleData) {
        // Orientation counts only on the desktop platform; elsewhere a differing isLandscape alone
        // does not trigger a preferences update.
        if (_platform == Platform.Desktop && _isLandscape != scheduleData.getIsLandscape()) {
            return true;
        }
        // StringUtils.equals treats two nulls as equal, so a language missing on both sides is no
        // change.
        if (!StringUtils.equals(_language, scheduleData.getLanguage())) {
            return true;
        }
        if (_socialSettings.getProfanityFilterLevel() != scheduleData.getProfanityFilterLevel()
                || _socialSettings.getTwitterApprovalLevel() != scheduleData.getTwitterApprovalLevel()
                || _socialSettings.getInstagramApprovalLevel() != scheduleData.getInstagramApprovalLevel()
                || _socialSettings.getYelpApprovalLevel() != scheduleData.getYelpApprovalLevel()
                || _socialSettings.getFacebookApprovalLevel() != scheduleData.getFacebookApprovalLevel()) {
            return true;
        }
        return false;
    }

    /**
     * Writes each changed edu setting to the settings store while comparing, so a later response
     * with the same values reports no change; a setting with no stored value counts as changed.
     * The loop does not stop at the first difference, so every changed value is saved before the
     * shutdown is posted. An empty list returns false.
     */
    private boolean eduSettingsChanged(List<EduSetting> settings) {
        boolean isUpdated = false;
        for (EduSetting setting : settings) {
            String name = setting.getName().toString();
            String value = setting.getValue();
            String oldValue = _settings.getString(name, null);
            if (oldValue == null || !oldValue.equals(value)) {
                isUpdated = true;
                _settings.setString(name, value);
            }
        }
        return isUpdated;
    }

    /**
     * Each call registers a new DownloadTask; its run calls load(), which applies the same overlap
     * guard as an outside call and reuses the preferences last set.
     */
    private void scheduleDownload(Duration delay) {
        _log.debug("Scheduling new download in %ss.", Long.toString(delay.getStandardSeconds()));
        // Schedule the next download on the timer executor
        _timerExecutor.scheduleNewTimer(new DownloadTask(), delay);
    }

    private class DownloadTask extends TempTimer {

        public DownloadTask() {
            super("Download schedule");
        }

        @Override
        public void run() {
            load();
        }
    }
}
