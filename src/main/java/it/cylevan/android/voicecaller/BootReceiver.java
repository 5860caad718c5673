/*
 * Launches MainActivity as a new task when a received broadcast finds the boolean at
 * preferences_key[6] true in the private preference file; a key never written reads as false, so
 * nothing starts.
 */
package it.cylevan.android.voicecaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Starts MainActivity at boot when the Autostart option is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default must match SettingsActivity.onStart()
        SharedPreferences settings = context.getSharedPreferences(Properties.MY_PREFERENCES, Context.MODE_PRIVATE);
        if (settings.getBoolean(Properties.preferences_key[6], false)) {
            Intent i = new Intent(context, MainActivity.class);
            // Needed because the receiver's context is not an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
