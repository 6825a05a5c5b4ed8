/*
 * Downloads, unpacks, themes and finally instantiates hosted app packages, saving each app's
 * progress in a loader table so that a later load resumes from the last saved step. loadApp
 * fetches or creates the app's AppLoadData row and hands it, wrapped in an AppLoaderInfo, to
 * scheduleWork, which runs doWork on a new thread; each step saves the next AppLoadState and
 * schedules again until instantiate posts an AppStateChangedEvent on the bus. A second table holds
 * the schedule's app definitions as JSON; resetSchedule rewrites it and getDefaultApp reads it
 * back. initialize must run first, because it creates both tables and sets the root directory that
 * every app path is built from, and removeOldApps deletes the folders and rows of apps not used
 * since a given time.
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.torsara.player.database.DbException;
import com.torsara.player.database.ISqlConnection;
import com.torsara.player.database.ISqlConnectionFactory;
import com.torsara.player.database.ISqlExecutable;
import com.torsara.player.database.JsonDataItem;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppInstance;
import com.torsara.player.hosting.launcher.AppSchedule;
import com.torsara.player.hosting.launcher.AppStateChangedEvent;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AppLoadData;
import com.torsara.player.hosting.launcher.data.AppLoadState;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.util.UnzipUtils;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.IResourceReadyListener;
import com.torsara.player.util.EndpointProvider;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Settings;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.model.resource.Request;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

/**
 * Marked as a singleton, so every caller shares one loader and the _rootDir that initialize sets.
 */
@Singleton
public class AppLoader implements IAppLoader {

    private static final String LOADER_TABLE_NAME = "app_loader";
    /**
     * Where clause with a placeholder that is bound to the app id passed alongside it.
     */
    private static final String LOADER_ID_WHERE = "_id = ?";
    private static final String APPS_TABLE_NAME = "apps";
    private static final String THEME_FILE = "values.json";
    /**
     * Pause before a failed theme download is tried again.
     */
    private static final long THEME_RETRY_DELAY = 10000; // 10 seconds

    private final Platform _platform;
    private final ISqlConnectionFactory _connectionFactory;
    private final IDownloadService _downloadService;
    private final IRestClient _restClient;
    private final ObjectMapper _objectMapper;
    private final EndpointProvider _endpointProvider;
    private final Settings _settings;
    private final Configuration _config;
    private final Bus _bus;
    private final IDynamicClassLoader _classLoader;
    private final ILog _log;

    /**
     * Set only by initialize and null before it, so every path built below assumes initialize has
     * already run.
     */
    private String _rootDir;

    @Inject
    public AppLoader(Platform platform, ISqlConnectionFactory connectionFactory, IDownloadService downloadService,
                     IRestClient restClient, ObjectMapper objectMapper, EndpointProvider endpointProvider,
                     Settings settings, Configuration config, Bus bus, IDynamicClassLoader classLoader, ILog log) {
        _platform = platform;
        _connectionFactory = connectionFactory;
        _downloadService = downloadService;
        _restClient = restClient;
        _objectMapper = objectMapper;
        _endpointProvider = endpointProvider;
        _settings = settings;
        _config = config;
        _bus = bus;
        _classLoader = classLoader;
        _log = log.getSubLog(this);
    }

    @Override
    public void initialize(String rootDir) {
        _connectionFactory.ensureTableExists(LOADER_TABLE_NAME, AppLoadData.class);
        _connectionFactory.ensureTableExists(APPS_TABLE_NAME, JsonDataItem.class);
        // Apps live in an "apps" subfolder, e.g. rootDir "/data" gives "/data/apps".
        _rootDir = new File(rootDir, "apps").getPath();
        makeDir(_rootDir);
    }

    private void makeDir(String path) {
        File file = new File(path);
        // mkdirs returns false when the folder already exists, so isDirectory tells that case
        // apart from a real failure; a failure is only logged and does not throw.
        if (!file.mkdirs() && !file.isDirectory()) {
            _log.error("Could not create directory '%s'.", path);
        }
    }

    @Override
    public void loadApp(AppDefinition app) {
        // prepare data container
        final AppLoadData loadData = getLoadData(app.getId(), app.getAppVersion());
        // getLoadData returns null only when its database work threw, and then no work is
        // scheduled for the app.
        if (loadData != null) {
            // fetch the theme again when it has changed since the last load
            if(AppLoadState.PACKAGE_UNPACKED.compareTo(loadData.getState()) < 0) { //loadData.getState() is past PACKAGE_UNPACKED
                String newThemeId = app.getThemeId();
                // skinUrl holds the theme id stored by saveThemeId, and StringUtils.equals treats
                // two nulls as equal. A changed theme steps the state back to PACKAGE_UNPACKED, so
                // doWork fetches the theme again without downloading the package again.
                if(!StringUtils.equals(loadData.skinUrl, newThemeId)) {
                    saveState(loadData, AppLoadState.PACKAGE_UNPACKED);
                }
            }
            // schedule work
            scheduleWork(new AppLoaderInfo(app, loadData));
        }
    }

    /**
     * Splits the stored apps into recent and old by lastUsage, then removes every app folder that
     * does not belong to a recent app. Both maps are keyed by root paths that end in a separator
     * so they match the folder paths built below.
     */
    @Override
    public void removeOldApps(ReadableInstant oldTime) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            final List<AppLoadData> appData = connection.select(LOADER_TABLE_NAME);
            // find old apps
            Map<String, AppLoadData> appMap = new HashMap<String, AppLoadData>();
            Map<String, AppLoadData> oldAppMap = new HashMap<String, AppLoadData>();
            for(AppLoadData data : appData) {
                String path = data.getRootPath();
                // E.g. "/data/apps/quiz_3" becomes "/data/apps/quiz_3/", matching the form of
                // fullPath below.
                if(!path.endsWith(File.separator)) {
                    path += File.separator;
                }
                // A lastUsage value that cannot be parsed throws and ends the whole pass in the
                // catch below.
                DateTime lastUsage = DateTime.parse(data.getLastUsage());
                // isAfter is strict, so an app last used exactly at oldTime counts as old.
                if(lastUsage.isAfter(oldTime)) {
                    appMap.put(path, data);
                } else {
                    oldAppMap.put(path, data);
                }
            }
            // check subfolders
            File file = new File(_rootDir);
            // Only subfolders are listed; plain files under the apps folder are left alone.
            String[] dirs = file.list(new FilenameFilter() {
            	@Override
                public boolean accept(File current, String name) {
                    return new File(current, name).isDirectory();
                }
            });
            List<String> removalList = new ArrayList<String>();
            // Stays true unless at least one folder belongs to a recent app.
            boolean removingAll = true;
            // remove obsolete data folders and database entries.
            for(String directory : dirs) {
                // Built the same way as the map keys, e.g. _rootDir "/data/apps" and folder
                // "quiz_3" give "/data/apps/quiz_3/".
                String fullPath = _rootDir + File.separator + directory + File.separator;
                // Folders with no database row at all are also queued, because they are absent
                // from the recent map.
                if(!appMap.containsKey(fullPath)) {
                    removalList.add(fullPath);
                } else {
                    removingAll = false;
                }
            }
            // When no folder belongs to a recent app, including when there are no folders, nothing
            // is deleted and only an error is logged.
            if(!removingAll) {
                for(String path : removalList) {
                    removeApp(path, oldAppMap);
                }
            } else {
            	_log.error("The current attempt to remove old apps would " +
            			"have removed all apps. Removal prevented. Check " +
            			"that there are apps scheduled, and that the time " +
            			"is correct on the device.");
            }
        } catch(Exception e){
            // Any failure is logged and swallowed; the connection is still closed in finally.
            _log.exception(e, "removeOldApps");
        } finally {
            if(connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Deletes the folder without throwing; database rows are removed only when the folder belongs
     * to a known old app, so stray folders are just deleted.
     */
    private void removeApp(String path, Map<String, AppLoadData> oldAppMap) {
        File file = new File(path);
        boolean deleted = FileUtils.deleteQuietly(file);
        AppLoadData data = oldAppMap.get(path);
        if(data != null) {
            removeAppFromDBs(data.getId());
        }
        _log.debug("Deleted old app directory (" + deleted + "): " + path);
    }

    private void removeAppFromDBs(String id) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            // Quotes in the id are doubled so it stays inside the literal, e.g. o'k becomes
            // 'o''k'. The schedule row and the loader row for the same id are both removed.
            connection.delete(APPS_TABLE_NAME, String.format("_id = '%s'", StringUtils.replace(id, "'", "''")));
            connection.delete(LOADER_TABLE_NAME, String.format("_id = '%s'", StringUtils.replace(id, "'", "''")));
        } catch(Exception e){
            _log.exception(e, "removeAppFromDBs");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Each step runs on its own new thread, so loadApp and the download callback return without
     * waiting for the work.
     */
    private void scheduleWork(final AppLoaderInfo info) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doWork(info);
            }
        });
        thread.start();
    }

    private void doWork(AppLoaderInfo info) {
        // Dispatches on the persisted state, so a step interrupted earlier is resumed from the
        // state last saved.
        switch(info.getData().getState()) {
            case INITIAL:
                // Only starts the download; the next step is scheduled from the download callback.
                downloadPackage(info);
                break;
            case PACKAGE_DOWNLOADED:
                unpackPackage(info);
                break;
            case PACKAGE_UNPACKED:
                String themeId = info.getApp().getThemeId();
                if(themeId != null) {
                    downloadTheme(info);
                } else {
                    // With no theme, the app is marked COMPLETE directly with a null theme id.
                    saveThemeId(info, null);
                }
                // a failed theme download leaves the state as it was, so wait before trying again
                if(info.getData().getState() == AppLoadState.PACKAGE_UNPACKED) {
                    try { Thread.sleep(THEME_RETRY_DELAY); } catch (InterruptedException ignored) {}
                }
                // run the next step on a new thread
                scheduleWork(info);
                break;
            case COMPLETE:
                instantiate(info);
                break;
            // Any other state does nothing and ends the chain.
            default: break;
        }
    }

    // region // database
    private AppLoadData getLoadData(final String appId, final int appVersion) {

        // Returns the app's current row, or a new one, with its folder created; any failure makes
        // executeSql return null.
        return (AppLoadData)executeSql("getLoadData", new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                AppLoadData data = connection.selectSingle(LOADER_TABLE_NAME, LOADER_ID_WHERE, appId);
                // A row for another version is deleted and replaced; the old version's folder is
                // left on disk here.
                if(data != null && data.getVersion() != appVersion) {
                    _log.debug("[App: %s] Database version (%s) is different from the current version (%s).",
                            appId, Integer.toString(data.getVersion()), Integer.toString(appVersion));
                    removeLoadData(appId, connection);
                    data = null;
                }
                if(data == null) {
                    // E.g. appId "quiz" and version 3 give "<_rootDir>/quiz_3".
                    String rootPath = new File(_rootDir, String.format("%s_%s", appId, appVersion)).getPath();
                    data = AppLoadData.create(appId, appVersion, rootPath);
                    connection.insert(LOADER_TABLE_NAME, data);
                    makeDir(data.getRootPath());
                } else {
                    // For an existing row only the lastUsage column is updated, which
                    // removeOldApps reads.
                    data.setLastUsage();
                    connection.update(LOADER_TABLE_NAME, LOADER_ID_WHERE,
                            new String[]{data.getId()}, data, "lastUsage");
                }
                return data;
            }
        });
    }

    private void removeLoadData(String appId, ISqlConnection connection)  throws DbException {
        connection.delete(LOADER_TABLE_NAME, String.format("_id = '%s'", StringUtils.replace(appId, "'", "''")));
    }

    @Override
    public void resetSchedule(final List<AppDefinition> apps) {
        _log.info("Resetting schedule.");
        // Clears the whole schedule table and inserts one JSON row per app, all on one connection;
        // apps whose JSON cannot be built are skipped.
        executeSql("resetSchedule", new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                connection.delete(APPS_TABLE_NAME); // remove data
                for(AppDefinition app : apps) {
                    String json = toJson(app.getData());
                    if(json != null) {
                        JsonDataItem data = JsonDataItem.create(app.getId(), json);
                        connection.insert(APPS_TABLE_NAME, data);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Returns null on failure, which resetSchedule treats as "skip this app".
     */
    private String toJson(Object value) {
        try {
            return _objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            _log.exception(e, "toJson");
            return null;
        }
    }

    // endregion

    // region // download

    private void downloadPackage(final AppLoaderInfo info) {
        final AppDefinition app = info.getApp();
        // Which URL is used depends on the platform: the Android one or the jar one on Desktop.
        final String packageUrl = getAppLocationUrl(app);
        Request request = new Request(packageUrl);
        // Saves to the root folder under the file name taken from the URL, as built by
        // getPackagePath.
        request.setFilePath(info.getPackagePath());
        _log.debug("[App: %s] Downloading package from '%s' to '%s'.",
                app.getId(), packageUrl, request.getFilePath());
        IResourceReadyListener listener = new IResourceReadyListener() {
            @Override
            public void onResourceReady(String id, Object state) {
                // The info passed as state to start comes back here, so the cast recovers the same
                // object.
                onPackageDownloaded((AppLoaderInfo)state);
            }

            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object state) {
                // Failure is only logged; the state stays INITIAL, so the next loadApp for this
                // app starts the download again.
                _log.error("[App: %s] Could not download package from '%s'. Reason: %s",
                        app.getId(), packageUrl, reason.toString());
            }
        };
        _downloadService.start(request, listener, info);
    }

    private String getAppLocationUrl(AppDefinition app) {
        String appLocationUrl = null;
        // Platforms other than these two leave the URL null.
        switch(_platform) {
            case Android:
                appLocationUrl = app.getAppLocationUrl();
                break;
            case Desktop:
                appLocationUrl = app.getJarAppLocationUrl();
                break;
            default:
                break;
        }
        return appLocationUrl;
    }

    /**
     * Persists the new state before scheduling unpacking, so a restart also resumes at unpacking.
     */
    private void onPackageDownloaded(AppLoaderInfo info) {
        saveState(info, AppLoadState.PACKAGE_DOWNLOADED);
        scheduleWork(info);
    }

    // endregion

    // region // unpack

    private void unpackPackage(AppLoaderInfo info) {
        final AppDefinition app = info.getApp();
        final String rootPath = info.getData().getRootPath();
        // unzip package into root path
        final String filePath = info.getPackagePath();
        _log.debug("[App: %s] Unpacking package '%s' into '%s'.", app.getId(), filePath, rootPath);
        // Swaps the extension, e.g. ".../quiz_3/quiz.apk" gives ".../quiz_3/quiz.zip"; the path
        // must contain a dot, since substring(0, -1) would throw.
        final String zipFilePath = filePath.substring(0, filePath.lastIndexOf('.')) + ".zip";

        final File fileInfo = new File(filePath);
        if(!fileInfo.exists()) {
            _log.error("Package '%s' does not exist.", filePath);
            // Each failure path clears the cache entry, the loader row and the app folder, so the
            // next load starts from a fresh row.
            removeApp(app, filePath);
        } else if (!fileInfo.renameTo(new File(zipFilePath))) {
            _log.error("Could not rename package '%s' to zip '%s'.", filePath, zipFilePath);
            removeApp(app, filePath);
        } else {
            // package renamed to zip
            try {
                // Any exception from unzipping aborts the step after cleanup; the state is not
                // advanced.
                UnzipUtils.unzip(zipFilePath, rootPath);
            } catch (Exception e) {
                _log.exception(e, "unpackPackage");
                removeApp(app, filePath);
                return;
            }

            // The package must get its original name back, because instantiate passes
            // getPackagePath to the class loader.
            if(!new File(zipFilePath).renameTo(fileInfo)) {
                _log.error("Could not rename zip file '%s' to package '%s'.", zipFilePath, filePath);
                removeApp(app, filePath);
            } else {
                // file renamed back
                saveState(info, AppLoadState.PACKAGE_UNPACKED);
                scheduleWork(info);
            }
        }
    }

    /**
     * appPath is the package file, so its parent is the app's root folder, which is deleted as a
     * whole.
     */
    private void removeApp(AppDefinition app, String appPath) {
        String appId = app.getId();
        String logPrefix = String.format("[App: %s]", appId);
        String url = getAppLocationUrl(app);
        _log.debug("%s Removing '%s' from download cache.", logPrefix, url);
        _downloadService.remove(url);
        _log.debug("%s Removing from app data table.", logPrefix);
        removeLoadData(appId);
        File appDir = new File(appPath).getParentFile();
        _log.debug("%s Deleting directory '%s'.", logPrefix, appDir.toString());
        try {
            // Throws IOException when deletion fails; that is only logged.
            FileUtils.deleteDirectory(appDir);
        } catch (IOException e) {
            _log.error("Could not delete directory '%s'. %s", appDir.toString(), e.getMessage());
        }
    }

    /**
     * Opens its own connection through executeSql, for callers that have none.
     */
    private void removeLoadData(final String appId) {
        executeSql("removeLoadData", new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                removeLoadData(appId, connection);
                return null;
            }
        });
    }

    // endregion

    // region // theme

    private void downloadTheme(final AppLoaderInfo info) {
        final AppDefinition app = info.getApp();
        String themeId = app.getThemeId();

        Map<String, String> params = new HashMap<String, String>();
        // The theme endpoint is queried with the stored token, the configured version and the
        // theme id.
        params.put("token", _settings.getEduToken());
        params.put("version", _config.getString("version"));
        params.put("themeid", themeId);
        _log.info("Downloading theme '%s' for app '%s'.", themeId, app.getId());
        try {
            String json = _restClient.get(_endpointProvider.getThemeEndpoint(), String.class, params);
            // The theme id is saved, and the state advanced, only once the file is written;
            // otherwise doWork retries.
            if (json != null && saveTheme(json, info)) {
                saveThemeId(info, themeId);
            }
        } catch (RestClientException e) {
            _log.error("Method: downloadTheme, Theme: %s, Exception: %s", themeId, e.getMessage());
        }
    }

    private boolean saveTheme(String json, AppLoaderInfo info) {
        AppDefinition app = info.getApp();
        String themeId = app.getThemeId();
        String themeFilePath = getThemeFilePath(info);
        _log.info("Saving theme '%s' for app '%s' to '%s'.", themeId, app.getId(), themeFilePath);
        File themeFile = new File(themeFilePath);
        try {
            // Creates missing parent folders and overwrites any theme file from an earlier
            // download.
            FileUtils.writeStringToFile(themeFile, json);
        } catch (IOException e) {
            _log.error("Method: saveTheme, Theme: %s, Error: %s", themeId, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * E.g. root "/data/apps/quiz_3" gives "/data/apps/quiz_3/assets/theme/values.json".
     */
    private static String getThemeFilePath(AppLoaderInfo info) {
        String rootPath = info.getData().getRootPath();
        if(!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }
        return rootPath + "assets"
                + File.separator + "theme"
                + File.separator + THEME_FILE;
    }

    // endregion

    // region // load-instantiate

    private void instantiate(AppLoaderInfo info) {
        final AppDefinition app = info.getApp();
        final String appClassName = app.getClassName();
        final String packagePath = info.getPackagePath();

        _log.debug("[App: %s] Instantiating class '%s' from package '%s'.",
                app.getId(), appClassName, packagePath);
        // The loaded class must be a HostedGame, otherwise the cast throws on this worker thread.
        HostedGame instance = (HostedGame) _classLoader.instantiate(appClassName, packagePath);
        AppInstance appInstance = new AppInstance();
        appInstance.setApp(instance);
        app.setInstance(appInstance);
        // Listeners get the app id together with the root folder holding its unpacked files.
        onAppLoaded(app, info.getData().getRootPath());
    }

    // endregion

    // region // state management

    private void saveState(AppLoaderInfo info, AppLoadState state) {
        saveState(info.getData(), state);
    }

    /**
     * The state is set on the shared object before the update, so in memory it changes even when
     * the update fails; only the state column is written.
     */
    private void saveState(final AppLoadData data, final AppLoadState state) {
        
        executeSql(String.format("saveState(%s)", state.toString()), new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                data.setState(state);
                connection.update(LOADER_TABLE_NAME, LOADER_ID_WHERE,
                        new String[]{data.getId()}, data, "state");
                return null;
            }
        });
    }

    /**
     * Writes COMPLETE and the theme id in one update; a null id is stored as null, which loadApp's
     * comparison treats as equal to a null theme.
     */
    private void saveThemeId(final AppLoaderInfo info, final String themeId) {
        executeSql(String.format("saveThemeId(%s)", themeId != null ? themeId : "null"), new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                AppLoadData data = info.getData();
                data.setState(AppLoadState.COMPLETE);
                data.skinUrl = themeId;
                connection.update(LOADER_TABLE_NAME, LOADER_ID_WHERE,
                        new String[]{data.getId()}, data, "state", "skinUrl");
                return null;
            }
        });
    }

    // endregion

    // region // launch support

    @Override
    public AppDefinition getDefaultApp() {
        // Reads the schedule table afresh on each call; if the select fails the schedule is simply
        // empty.
        AppSchedule schedule = loadSchedule();
        return schedule.getDefaultApp();
    }

    private AppSchedule loadSchedule() {
        final AppSchedule schedule = new AppSchedule();
        executeSql("loadDefaultApp", new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                List<JsonDataItem> appsAsJson = connection.select(APPS_TABLE_NAME);
                for(JsonDataItem appAsJson : appsAsJson) {
                    AppDefinition app = fromJson(appAsJson.body);
                    if(app != null) {
                        schedule.getApps().add(app);
                    }
                }
                return null;
            }
        });
        return schedule;
    }

    private AppDefinition fromJson(String json) {
        try {
            // The JSON text is read from its UTF-8 bytes.
            byte[] data = json.getBytes("UTF-8");
            AppDefinitionData definitionData = _objectMapper.readValue(data, AppDefinitionData.class);
            return new AppDefinition(definitionData);
        } catch (Exception e) {
            // Rows that fail to convert are logged and skipped by loadSchedule.
            _log.error("Could not convert json '%s' to app definition. %s", json, e.toString());
            return null;
        }
    }

    private void onAppLoaded(AppDefinition appDefinition, final String rootPath) {
        _bus.post(new AppStateChangedEvent(appDefinition.getId(), AppState.Loaded, rootPath));
    }

    // endregion

    // region // common stuff

    private Object executeSql(String methodName, ISqlExecutable sqlExecutable) {
        ISqlConnection connection = null;
        Object result = null;
        try {
            connection = _connectionFactory.create();
            result = sqlExecutable.execute(connection);
        } catch (Exception e) {
            _log.exception(e, methodName);
        } finally {
            if(connection != null) {
                connection.close();
            }
        }
        return result;
    }

    // endregion

    private class AppLoaderInfo {

        /**
         * The same info object is passed through every step, so the in-memory state of _data
         * follows what saveState writes.
         */
        private final AppDefinition _app;
        private final AppLoadData _data;

        public AppLoaderInfo(AppDefinition app, AppLoadData data) {
            _app = app;
            _data = data;
        }

        public AppDefinition getApp() {
            return _app;
        }

        public AppLoadData getData() {
            return _data;
        }

        /**
         * Builds the package file path from the URL's last segment, e.g. a URL ending in
         * "/files/quiz.apk" with root "/data/apps/quiz_3" gives "/data/apps/quiz_3/quiz.apk".
         */
        public String getPackagePath() {
            String packageUrl = getAppLocationUrl(_app);
            // builds a path like
            //  ...\apps\<appId>_<appVersion>\<package file name from the url>
            String packageName = packageUrl.substring(packageUrl.lastIndexOf('/') + 1);
            String rootPath = _data.getRootPath();
            if(!rootPath.endsWith(File.separator)) {
                rootPath += File.separator;
            }
            return rootPath + packageName;
        }
    }
}
