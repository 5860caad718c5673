/*
 * Runs a voice dialer. The speak button, or the headset hook when that setting is on, launches the
 * speech recognizer, and its alternatives are matched against the command list that onStart loads
 * from the database. On a match the contact's name and number are looked up. Then, according to
 * the stored preferences, the activity asks for confirmation by dialog or by speech and a second
 * recognition round, or announces and places the call at once. onActivityResult handles the TTS
 * data check and both recognition rounds, and talk chains the next step through utterance IDs once
 * speech ends, with name and number kept in fields between these steps.
 */
package it.cylevan.android.voicecaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main class of the application
 */
public class MainActivity extends Activity
        implements TextToSpeech.OnInitListener {

    // Declaring array lists
    private ArrayList<String> acceptedCommands;
    /**
     * Alternatives from the latest recognition round, overwritten by each first or confirmation
     * result.
     */
    private ArrayList<String> asrResults;
    // Handler of dataBase
    private ConfigDbAdapter mDbHelper;

    /**
     * Cursor for the matched row, read and closed at once inside onActivityResult.
     */
    private Cursor selectedContact;
    /**
     * Set on each match and read later by the confirmation dialog and the spoken prompts, so it
     * holds the last matched name until the next match.
     */
    private String name;
    /**
     * Dialed by call() as a tel: URI; it keeps the last matched value until another command
     * matches.
     */
    private String number;
    /**
     * Obtained only when call() runs with loudspeaker_state set.
     */
    private AudioManager audioManager;

    // Declaring used features flags
    private boolean ask_confirm;
    /**
     * Each flag is reloaded in onStart from the key at the matching index of
     * Properties.preferences_key (ask_confirm 0, these 1 to 5), so toggles made in
     * SettingsActivity take effect the next time this activity starts.
     */
    private boolean vocal_feedback;
    private boolean loudspeaker_state;
    private boolean headset_state;
    private boolean checkConnection_state;
    private boolean wakeLock_state;

    // Declaring Text To Speech object
    private TextToSpeech mTts;

    // Declaring used final integer
    private static final int MY_TTSDATA_CHECK_CODE = 0;
    /**
     * Request codes tell onActivityResult which result arrived: the first round picks a contact,
     * the confirmation round reads a yes or no answer.
     */
    private static final int MY_FIRST_ASRDATA_CHECK_CODE = 1;
    private static final int MY_CONFIRM_ASRDATA_CHECK_CODE = 2;

    /**
     * Dialog IDs passed to showDialog and resolved in onCreateDialog; the system builds each
     * dialog once per ID and reuses it until removeDialog drops it.
     */
    private static final int DIALOG_CONFIRM_ID = 0;
    private static final int DIALOG_NO_CONNECTION_ID = 1;
    private static final int DIALOG_INFO_ID = 2;
    private static final int DIALOG_TTS_ERROR_ID = 3;
    private static final int DIALOG_ASR_ERROR_ID = 4;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Linking listener to button xml object
        Button speakButton = (Button) findViewById(R.id.speakButton);
        // The button starts the same recognition flow as the headset hook in onKeyDown.
        speakButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startRecognition();
            }
        });

        // Opening the contacts dataBase
        mDbHelper = new ConfigDbAdapter(this);
        // Opened here and closed in onDestroy; onStart queries it, and onCreate runs before
        // onStart, so the adapter is ready by then.
        mDbHelper.open();

        // Checking the availability of TTS and available phonemes
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The answer comes back under MY_TTSDATA_CHECK_CODE, and mTts is created only if the check
        // passes. Until then mTts is null; if talk runs in that state, the exception is caught
        // there and the TTS error dialog is shown.
        startActivityForResult(checkIntent, MY_TTSDATA_CHECK_CODE);

        // Redirect volume setting to STREAM_MUSIC
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Releases the dataBase and the TTS engine, however the activity is left
     */
    @Override
    public void onDestroy() {
        mDbHelper.close();
        // mTts is null when the voice data check failed or has not returned yet.
        if (mTts != null) {
            mTts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Called when the activity is started
     */
    @Override
    public void onStart() {
        super.onStart();

        // Defaults apply when a key was never written: confirmation, spoken feedback and the
        // connection check are on; loudspeaker, headset and wake lock are off. Index 6 is not read
        // here.
        SharedPreferences settings = getSharedPreferences(Properties.MY_PREFERENCES, MODE_PRIVATE);
        ask_confirm = settings.getBoolean(Properties.preferences_key[0], true);
        vocal_feedback = settings.getBoolean(Properties.preferences_key[1], true);
        loudspeaker_state = settings.getBoolean(Properties.preferences_key[2], false);
        headset_state = settings.getBoolean(Properties.preferences_key[3], false);
        checkConnection_state = settings.getBoolean(Properties.preferences_key[4], true);
        wakeLock_state = settings.getBoolean(Properties.preferences_key[5], false);

        // The connection check only warns; the dialog's OK button does nothing but dismiss it, and
        // the activity carries on.
        if (checkConnection_state) {
            if (!checkInternetConnection()) {
                showDialog(DIALOG_NO_CONNECTION_ID);
            }
        }

        // Keeps the screen on while this window is visible, if that preference is set.
        if (wakeLock_state) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Rebuilt on every start, so commands edited in ConfigActivity are picked up on return.
        // Column 0 of each row becomes an accepted command. With no rows, moveToFirst fails and
        // isAfterLast is true at once, so the list stays empty and every recognition ends in the
        // not-found message.
        Cursor cursorContacts = mDbHelper.getAllContacts();

        cursorContacts.moveToFirst();
        acceptedCommands = new ArrayList<String>();
        while (!cursorContacts.isAfterLast()) {
            acceptedCommands.add(cursorContacts.getString(0));
            cursorContacts.moveToNext();
        }
        cursorContacts.close();
    }

    /**
     * Used to invoke ASR procedure with headset button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // A repeat count of 0 limits this to the first key-down event, so holding the hook does
        // not relaunch the recognizer; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && event.getRepeatCount() == 0 && headset_state) {
            startRecognition();
            result = true;
        } else result = super.onKeyDown(keyCode, event);
        return result;
    }

    // Used to create the intent to start ASR procedure
    private void startRecognition() {
        try {
            Intent ASRIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // The result is handled in onActivityResult under MY_FIRST_ASRDATA_CHECK_CODE.
            startActivityForResult(ASRIntent, MY_FIRST_ASRDATA_CHECK_CODE);
        } catch (ActivityNotFoundException e) {
            // Thrown when no activity can handle the recognition intent, for example when no
            // recognizer is installed.
            showDialog(DIALOG_ASR_ERROR_ID);
        }
    }

    /**
     * Creates menu items
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Labels come from menu_array by index 0 to 3, so that array's order must be preferences,
        // contacts, info, exit.
        MenuItem preferences = menu.add(getResources().getStringArray(R.array.menu_array)[0]);
        MenuItem contacts = menu.add(getResources().getStringArray(R.array.menu_array)[1]);
        MenuItem info = menu.add(getResources().getStringArray(R.array.menu_array)[2]);
        MenuItem exit = menu.add(getResources().getStringArray(R.array.menu_array)[3]);
        preferences.setIcon(R.drawable.settings);
        contacts.setIcon(R.drawable.phonebook);
        info.setIcon(R.drawable.info);
        exit.setIcon(R.drawable.exit);

        preferences.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                launchPreferences();
                return true;
            }
        });

        contacts.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                launchConfig();
                return true;
            }
        });

        info.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                showDialog(DIALOG_INFO_ID);
                return true;
            }
        });

        exit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // TTS engine exists only if the voice data check passed
                if (mTts != null) {
                    mTts.shutdown();
                }
                // finish() ends the activity, and onDestroy later closes the database and calls
                // shutdown on mTts again if it exists.
                finish();
                return true;
            }
        });

        return true;
    }

    /**
     * Manages the dialog boxes
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any ID not handled below.
        Dialog dialog = null;
        AlertDialog.Builder builder;

        switch (id) {
            case DIALOG_CONFIRM_ID:
                builder = new AlertDialog.Builder(this);
                // The message is built from name when the dialog is created. Since the system
                // reuses a created dialog, onActivityResult removes it before showing it, so the
                // current name appears. Not cancelable, so only Yes or No closes it.
                builder.setMessage(getResources().getStringArray(R.array.ui_message)[0] + name + "?")
                        .setTitle(R.string.confirmation_text)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        call();
                                    }
                                })
                        .setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining shows ui_message[4], the same text spoken when a voice
                                // confirmation is cancelled.
                                Toast.makeText(getApplicationContext(), getResources().getStringArray(R.array.ui_message)[4], Toast.LENGTH_LONG).show();
                            }
                        });
                dialog = builder.create();
                break;

            case DIALOG_NO_CONNECTION_ID:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.no_connection_text)
                        .setTitle(R.string.no_connection_title_text)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                            // The empty listener is enough, since an AlertDialog button dismisses
                            // the dialog itself.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialog = builder.create();
                break;

            case DIALOG_INFO_ID:
                builder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                // The title gets " v." plus the installed versionName, and the about text is read
                // from the raw info resource.
                View layout = layoutInflater.inflate(R.layout.info_dialog, (ViewGroup) findViewById(R.id.layout_info_root));
                try {
                    String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    TextView t = (TextView) layout.findViewById(R.id.title1TextView);
                    t.append(" v." + versionName);

                    TextView info = (TextView) layout.findViewById(R.id.aboutTextView);
                    String infoMessage = readRawTextFile(layout.getContext(), R.raw.info);
                    info.setText(infoMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                builder.setView(layout);
                dialog = builder.create();
                // Requested before the dialog is shown, which is when window features can still be
                // set.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                break;

            case DIALOG_TTS_ERROR_ID:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.tts_error_msg)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialog = builder.create();
                break;

            case DIALOG_ASR_ERROR_ID:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.asr_error_msg)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialog = builder.create();
                break;

        }
        return dialog;
    }

    // Function to read data from a text file
    public static String readRawTextFile(Context ctx, int resId) {
        // Reads line by line with the platform default charset and appends '\n' after each line,
        // so "a\nb" comes back as "a\nb\n". An IOException while reading returns null. The reader
        // is closed in finally, and an error from close is ignored.
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while (((line = buffreader.readLine()) != null)) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException e) {
            }
        }
        return text.toString();
    }

    // Activate settings activity
    private void launchPreferences() {
        Intent i = new Intent(this, SettingsActivity.class);
        // On return, MainActivity's onStart reloads the preferences changed here.
        startActivity(i);
    }

    // Activate contacts activity
    private void launchConfig() {
        Intent i = new Intent(this, ConfigActivity.class);
        // On return, onStart rebuilds acceptedCommands, so new or edited commands are matched.
        startActivity(i);
    }

    // Used to vocally reads feedback
    private void talk(String text, String utt) {
        // QUEUE_FLUSH drops any speech still queued. The utterance ID makes the engine report
        // completion with that ID, and the listener is replaced on every call. "waiting_confirm"
        // opens the confirmation recognition round and "waiting_call" places the call. An empty ID
        // matches neither, so nothing follows that speech.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utt);
            //Speak text
            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params);

            mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                public void onUtteranceCompleted(String utteranceId) {
                    if (utteranceId.compareTo("waiting_confirm") == 0) {
                        Intent ASRIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        startActivityForResult(ASRIntent, MY_CONFIRM_ASRDATA_CHECK_CODE);
                    } else if (utteranceId.compareTo("waiting_call") == 0) {
                        call();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while speaking, including a null mTts, ends here with the TTS error
            // dialog.
            showDialog(DIALOG_TTS_ERROR_ID);
        }
    }

    // Used to make the call
    private void call() {
        try {
            // Audio is switched to in-call mode with the speakerphone on before dialing.
            if (loudspeaker_state) {
                audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            }
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL dials the number directly, with no dialer screen to confirm it.
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (android.content.ActivityNotFoundException activityException) {
            // A failed launch is only logged, with no message shown to the user.
            Log.e("Fast Caller", "Call failed", activityException);
        }
    }

    // This function is invoked when an external activity finish its work
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MY_TTSDATA_CHECK_CODE:
                // On a pass, this activity becomes the init listener. Otherwise the installer is
                // launched and mTts stays null for this run.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // Phoneme data already available, initialize TextToSpeech
                    mTts = new TextToSpeech(this, this);
                } else {
                    // Data are not available, install phonemes
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
                break;

            case MY_FIRST_ASRDATA_CHECK_CODE:
                if (resultCode == RESULT_OK) {
                    // flag stays true until some command matches, and it also ends the outer loop.
                    boolean flag = true;
                    asrResults = data.
                            getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the stored command is lower-cased before an exact comparison. For
                    // example, a stored "Home" matches the alternative "home" but not "Home".
                    // The first stored command that matches ends the search.
                    for (int i = 0; i < acceptedCommands.size() && flag; i++) {
                        // break leaves only this inner loop; clearing flag stops the outer one.
                        for (int j = 0; j < asrResults.size(); j++)
                            if (acceptedCommands.get(i).toLowerCase().compareTo(asrResults.get(j)) == 0) {
                                flag = false;
                                // The lookup uses the command as stored, not the lower-cased form.
                                selectedContact = mDbHelper.getContact(acceptedCommands.get(i));
                                // Columns 1 and 2 of the returned row hold the values used as the
                                // name and the dialed number.
                                name = selectedContact.getString(1);
                                number = selectedContact.getString(2);
                                selectedContact.close();
                                // Four paths follow. With confirmation and speech on, the prompt
                                // is spoken and a second recognition round follows. With
                                // confirmation on and speech off, the dialog is shown. With
                                // confirmation off and speech on, the call is announced and then
                                // placed. With both off, the call is placed at once.
                                if (ask_confirm) {
                                    if (vocal_feedback) {
                                        // Spoken prompt is ui_message[0] + name + "?", the same
                                        // text as the confirmation dialog.
                                        talk(getResources().getStringArray(R.array.ui_message)[0] + name + "?", "waiting_confirm");
                                    } else {
                                        // Dropped first, so the dialog is built anew with this name
                                        removeDialog(DIALOG_CONFIRM_ID);
                                        showDialog(DIALOG_CONFIRM_ID);
                                    }
                                } else {
                                    if (vocal_feedback) {
                                        talk(getResources().getStringArray(R.array.ui_message)[1] + name, "waiting_call");
                                    } else {
                                        call();
                                    }
                                }
                                break;
                            }
                    }
                    // No stored command matched any alternative.
                    if (flag) {
                        if (vocal_feedback) {
                            talk(getResources().getStringArray(R.array.ui_message)[2], "");
                        } else {
                            Toast.makeText(this, getResources().getStringArray(R.array.ui_message)[2], Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // The recognizer returned no result, for example when cancelled; ui_message[3]
                    // is reported.
                    if (vocal_feedback) {
                        talk(getResources().getStringArray(R.array.ui_message)[3], "");
                    } else {
                        Toast.makeText(this, getResources().getStringArray(R.array.ui_message)[3], Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case MY_CONFIRM_ASRDATA_CHECK_CODE:
                if (resultCode == RESULT_OK) {
                    asrResults = data.
                            getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Every branch ends with break, so only the first alternative is judged, by
                    // exact, case-sensitive comparison. ["si", "no"] calls, but ["sei", "si"]
                    // falls to the last branch and reports ui_message[3] without calling.
                    for (int i = 0; i < asrResults.size(); i++) {
                        if (asrResults.get(i).compareTo("sì") == 0 ||
                                asrResults.get(i).compareTo("si") == 0 ||
                                asrResults.get(i).compareTo("chiama") == 0 ||
                                asrResults.get(i).compareTo("conferma") == 0 ||
                                asrResults.get(i).compareTo("confermo") == 0 ||
                                asrResults.get(i).compareTo("yes") == 0 ||
                                asrResults.get(i).compareTo("ok") == 0 ||
                                asrResults.get(i).compareTo("okay") == 0 ||
                                asrResults.get(i).compareTo("confirm") == 0 ||
                                asrResults.get(i).compareTo("call") == 0) {
                            if (vocal_feedback) {
                                // Announces ui_message[1] + name, and the "waiting_call" ID places
                                // the call once speech ends.
                                talk(getResources().getStringArray(R.array.ui_message)[1] + name, "waiting_call");
                            } else {
                                call();
                            }
                            break;
                        } else if (asrResults.get(i).compareTo("no") == 0 ||
                                asrResults.get(i).compareTo("annulla") == 0 ||
                                asrResults.get(i).compareTo("cancel") == 0 ||
                                asrResults.get(i).compareTo("abort") == 0 ||
                                asrResults.get(i).compareTo("discard") == 0) {

                            // Without spoken feedback, a cancel gives no message at all.
                            if (vocal_feedback) {
                                talk(getResources().getStringArray(R.array.ui_message)[4], "");
                            }
                            break;
                        } else {
                            if (vocal_feedback) {
                                // An unrecognised answer is reported only when spoken feedback is
                                // on.
                                talk(getResources().getStringArray(R.array.ui_message)[3], "");
                            }
                            break;
                        }
                    }
                } else {
                    if (vocal_feedback) {
                        talk(getResources().getStringArray(R.array.ui_message)[3], "");
                    }
                }
                break;
        }
    }

    // Used to check the availability of an internet connection
    private boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only if there is an active network that is both available and connected; no active
        // network gives false.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The status is ignored, so engine readiness is not tracked; talk relies on its catch instead.
     */
    public void onInit(int status) {

    }

}
