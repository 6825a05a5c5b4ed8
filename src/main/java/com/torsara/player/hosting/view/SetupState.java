package com.torsara.player.hosting.view;

/**
 * getText indexes each row of STATE_DESCRIPTIONS by ordinal(). Adding, removing or reordering
 * constants requires the same change in every row, in the same position.
 */
public enum SetupState {
    BLANK, // State when nothing is shown

    INIT, // "Connecting to internet..."
    PHRASE, // "Use your browser on any device:"
    DISCOVERY, // "Turning on discovery mode"
    SETUP, // "Set up the screen"
    AP_ERROR, // "Unable to start wifi hotspot"

    DEVICE, // "Mobile device connected"
    CONNECTING, // "Connecting..."
    CONNECTED, // "Connected to internet"
    NO_INTERNET, // "No internet connection"

    LOADING, // "Loading Settings..."
    EMPTY_SCHEDULE, // "Finished!"
    ERROR, // Error. Please contact support.

    OUTDATED, // Player error - a new version is needed
    INCOMPATIBLE, // Player error - a new android version is needed

    NETWORK_OUTAGE, // Network outage message
    MAC_VIDEO, // Displays when mac video is not enabled

    DEVICE_FAILURE; // Device connection failed

    /**
     * Three rows of 18 entries, one entry per constant in declaration order. Row 0 is the main
     * line, row 1 a secondary line and row 2 a third line; "" means there is no text at that
     * level.
     */
    private static final String[][] STATE_DESCRIPTIONS = {{"","Connecting to internet...","Use your browser on any device:","Turning on discovery mode","Set up the screen","Unable to start wifi hotspot.","Mobile device connected","Connecting...","Connected to internet","No internet connection","Loading Settings...","Finished!","Error. Please contact support.","A new version has been released.","Android version is incompatible.","Unable to connect. Please check your internet connection.", "Video playback is currently disabled on Mac", "Device connection failed"},
                        {"","","","","Use your mobile device\nand download our app:","Restart your device.\nIf the problem persists, contact","","","","","","Please setup your content at","","Please go to Google Play to update.","You need 4.0 or higher.","If the problem persists,\ncontact the support team.", "We apologize for the inconvenience", "Please try again.\nIf the problem persists, contact"},
                        {"","","signage.example/activate\n\nSetup Phrase","","Screen Companion","support@signage.example","","","","","","app.signage.example","","","","","","support@signage.example"}};

    /**
     * Returns "" when textPriority is outside 0 to 2 or when a row is shorter than the ordinal.
     * Example: SETUP.getText(1) reads row 1, column 4 and gives "Use your mobile device\nand
     * download our app:".
     */
    public String getText(int textPriority) {
        String text = "";
        if (textPriority < STATE_DESCRIPTIONS.length && textPriority >= 0) {
            String[] status = STATE_DESCRIPTIONS[textPriority];
            int statusIndex = ordinal();
            if (statusIndex < status.length && statusIndex >= 0) {
                text = status[statusIndex];
            }
        }
        return text;
    }

}
