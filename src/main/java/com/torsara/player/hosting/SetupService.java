/*
 * Runs the device's first-time setup as a repeating timer task. An optional wifi step comes first.
 * It then polls a REST endpoint with the device's MAC address until the server assigns a token,
 * moving the splash screen through setup, error and outage states along the way. The constructor's
 * wifi flags decide which branch the early ticks take. On completion it resets wifi if a wifi
 * setup exists, saves the fetched values to settings, cancels the timer and calls the listener set
 * through setSetupCompleteListener.
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.RestClientException;
import com.torsara.player.hosting.view.SetupState;
import com.torsara.player.hosting.view.SplashScreen;
import com.torsara.player.setup.ISetupCompleteListener;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.setup.SetupData;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.utilities.rest.RestClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SetupService {

    /**
     * The first tick runs 3 seconds after start and later ticks about every 10 seconds, so three
     * failed fetches in a row show the outage screen at about 23 seconds.
     */
    private static final long PRE_DELAY = 3000; // 3 seconds
    private static final long POST_DELAY = 10000; // 10 seconds
    /**
     * Consecutive fetches returning no data, without access denied, needed before the outage
     * screen; any successful fetch resets the count to zero.
     */
    private static final int MAX_FAILED_CONNECTIONS = 3;

    private final Settings _settings;
    private final ILog _log;
    private final RestClient _restClient;
    private final Timer _timer;
    private final SplashScreen _splashScreen;
    private final INetworkProvider _networkProvider;
    private final IWifiSetup _wifiSetup;

    private ISetupCompleteListener _setupListener;
    private boolean _isWifiConnected;
    private boolean _done;
    private int _failedConnections = 0;
    /**
     * Token from an Assigned response; once set it is appended to each later request.
     */
    private String _eduToken;
    /**
     * Kept so the setup phrase is shown only once, the first time a token-less response carries
     * one.
     */
    private String _setupPhrase;
    private SetupData _setupData;
    private SetupState _previousState;

    @Inject
    public SetupService(final SplashScreen splashScreen, final Settings settings, final INetworkProvider networkProvider, IWifiSetup wifiSetup,
		    ObjectMapper mapper, ILog log) {

        _splashScreen = splashScreen;
        _settings = settings;
        _networkProvider = networkProvider;
        _wifiSetup = wifiSetup;
        // With no wifi setup the device counts as connected; a pending wifi reset counts as
        // disconnected even if a link is up.
        _isWifiConnected = wifiSetup == null || (!wifiSetup.isWifiResetRequired() && wifiSetup.isConnected());
        // A pending wifi reset marks setup done up front, so the first tick past the wifi branch
        // completes without fetching.
        _done = wifiSetup != null && wifiSetup.isWifiResetRequired();
        _log = log.getSubLog(this);
        _restClient = new RestClient(mapper, log);
        _timer = new Timer();
        // Starting at BLANK means an error that clears before any other state was shown returns
        // the screen to BLANK.
        _previousState = SetupState.BLANK;
    }

    public void setSetupCompleteListener(ISetupCompleteListener setupListener) {
        _setupListener = setupListener;
    }

    /**
     * Picks the API base for every setup request from the environment stored in settings.
     */
    private String getBaseUrl() {
        String url = null;
        Environment env = _settings.getEnvironment();
        switch (env) {
            case Development:
                url = "https://dev-api.example";
                break;
            case Production:
                url = "https://api.example";
                break;
            case Staging:
                url = "https://staging-api.example";
                break;
        }

        return url;
    }

    public void start() {
        if (_splashScreen.getState() == SetupState.INCOMPATIBLE) {
            return;
        }

        _timer.schedule(
                new TimerTask() {
                    public void run() {
						try {
							// Wifi setup is driven for one device string only; other devices go to
							// the fetch even when not connected.
							if (!_isWifiConnected && "odroidxu3".equals(_settings.getDevice())) {
								if (!_wifiSetup.isRunning() && !_wifiSetup.isFinished()) {
									// Starts wifi setup once; on later ticks, while it runs or
									// after it finishes, only the connection flag is refreshed.
									_wifiSetup.start(_splashScreen);
								} else {
									_isWifiConnected = _wifiSetup.isConnected();
								}
							} else if (!_done) {
								getSetupInfo();
								if (_setupData != null && !"AccessDenied".equals(_setupData.getState())) {
									_failedConnections = 0;
									SetupState shownState = _splashScreen.getState();
									// A successful fetch clears a shown error or outage by
									// restoring the saved state.
									if (shownState == SetupState.ERROR || shownState == SetupState.NETWORK_OUTAGE) {
										_splashScreen.transitionState(_previousState);
									}

									// A token completes setup only with state Assigned; a token
									// with another state keeps polling and skips the phrase
									// branch.
									if (_setupData.getToken() != null) {
										if ("Assigned".equals(_setupData.getState())) {
											_eduToken = _setupData.getToken();
											_done = true;
										}
									} else if (_setupPhrase == null && _setupData.getSetupPhrase() != null) {
										_setupPhrase = _setupData.getSetupPhrase();
										_splashScreen.startSetup(_setupPhrase);
									}
								} else {
									// Access denied shows ERROR at once, while a null response
									// shows NETWORK_OUTAGE only after the threshold.
									SetupState currentState = _splashScreen.getState();
									if (_setupData != null && "AccessDenied".equals(_setupData.getState())) {
										if (currentState != SetupState.ERROR) {
											// The state is saved only when leaving a state that is
											// not an error, so ERROR and NETWORK_OUTAGE never become
											// the state to restore.
											if (currentState != SetupState.NETWORK_OUTAGE) _previousState = currentState;
											_splashScreen.transitionState(SetupState.ERROR);
										}
									} else if (++_failedConnections >= MAX_FAILED_CONNECTIONS) {
										// For example, with the count at 2 a third null fetch
										// makes it 3 and the outage screen appears unless already
										// shown; the count keeps rising until a success.
										if (currentState != SetupState.NETWORK_OUTAGE) {
											if (currentState != SetupState.ERROR) _previousState = currentState;
											_splashScreen.transitionState(SetupState.NETWORK_OUTAGE);
										}
									}
								}
							} else {
								// Completion order: finish the screen, save settings, cancel the
								// timer so no further ticks run, then notify the listener. After a
								// wifi reset nothing was fetched, so the stored settings stay.
								if (_wifiSetup != null) {
									_wifiSetup.resetWifi(false);
								}
								_splashScreen.finishSetup();
								if (_setupData != null) {
									saveSettings();
								}
								_timer.cancel();
								_setupListener.onSetupComplete();
							}
						} catch (Exception e) {
							// An exception clears the done flag, so a later tick, if the timer
							// still runs, fetches again instead of finishing.
							_done = false; // Keep trying until it works out.
							e.printStackTrace();
						}
					}
                },
                PRE_DELAY, POST_DELAY);
    }

    /**
     * Stores its result in _setupData rather than returning it, leaving null when no MAC address
     * is found or the REST call fails.
     */
    private void getSetupInfo() {
        String macAddress = getMacAddress();
        if (macAddress == null) {
            _setupData = null;
            return;
        }

        String url = String.format("%s/v1/edusetup/info?mac=%s&platform=%s", getBaseUrl(), macAddress, _settings.getPlatform());
        if (_eduToken != null) {
            url = String.format("%s&token=%s", url, _eduToken);
        }

        try {
            _setupData = _restClient.get(url, SetupData.class);
            _log.debug("Setup info: [%s]", toString(_setupData));
        } catch (RestClientException e) {
            _log.exception(e, "getSetupInfo");
            _setupData = null;
        }
    }

    /**
     * Checks settings first, then the network provider, and persists any newly found value so
     * later calls reuse it.
     */
    private String getMacAddress() {
        String macAddress = _settings.getMacAddress();
        if (macAddress == null) {
            macAddress = _networkProvider.getMacAddress();
            // Elsewhere a missing address stays null, and getSetupInfo then skips the fetch.
            if (macAddress == null && "GooglePlay".equals(_settings.getPlatform())) {
                // Generate one
                macAddress = UUID.randomUUID().toString();
            }

            // We now have a mac address, so persist it.
            if (macAddress != null) {
                _settings.setMacAddress(macAddress);
            }
        }

        return macAddress;
    }

    /**
     * Copies the fetched fields, token and environment included, into settings; runs only on
     * completion with non-null data.
     */
    private void saveSettings() {
        _log.info("Updating edu info with [%s].", toString(_setupData));
        _settings.setEduId(_setupData.getEduId());
        _settings.setEduToken(_setupData.getToken());
        _settings.setEduName(_setupData.getEduName());
        _settings.setTvCommandSet(_setupData.getTvCommandSet());
        _settings.setEnvironment(Environment.fromString(_setupData.getEnvironment()));
        _settings.setTimeZone(_setupData.getVenueOlsonTimeZoneId());
        _settings.setOrientation(_setupData.getScreenOrientation());
    }

    /**
     * Non-assigned responses log state and phrase; assigned ones log the fields that saveSettings
     * stores.
     */
    private static String toString(SetupData setupData) {
        if (!"Assigned".equals(setupData.getState())) {
            return String.format(
                    "State: %s, Setup phrase: %s",
		            setupData.getState(),
                    setupData.getSetupPhrase());
        }

        // The token is a secret, so it is masked in the log output.
        return String.format(
                "EduId: %s, Token: %s, Name: %s, Tv set: %s, Env: %s, Time zone: %s, Orientation: %s",
		        setupData.getEduId(),
		        setupData.getToken() != null ? "***" : null,
		        setupData.getEduName(),
		        setupData.getTvCommandSet(),
		        setupData.getEnvironment(),
		        setupData.getVenueOlsonTimeZoneId(),
		        setupData.getScreenOrientation());
    }

    /**
     * Shows the stored MAC address as the device ID, or logs an error when none is stored.
     */
    public void loadingScreen() {
        String macAddress = _settings.getMacAddress();
        if (macAddress == null) {
            _log.error("We are past the setup phase, but the mac address is null.");
        } else {
            _splashScreen.changeIdText("ID: " + macAddress);
        }
    }
}
