/*
 * Holds the shared preferences file name and the seven boolean keys, indexed 0 to 6, used by both
 * activities.
 */
package it.cylevan.android.voicecaller;

/**
 * Constant properties storage class
 */

public class Properties {

    public static final String MY_PREFERENCES = "VoiceCallerPrefs";
    public static final String[] preferences_key = {"Confirmation", "VocalFeedback", "Loudspeaker", "Headset", "Connection", "WakeLock", "Autostart"};

}
