/*
 * Tests MainActivity under Robolectric against a store seeded with two contacts: Home for Mom at
 * 111 and office for Boss at 222. start() builds the activity and answers its text-to-speech voice
 * data check. say() presses Speak, and answer() replies to the speech recognizer with a list of
 * alternatives, or with a cancel when the list is empty. spoken() and assertCalled() read the last
 * spoken text and the next call intent. setOption() writes preference entries, and a test that
 * changes options calls start() again so that a new activity reads them.
 */
package it.cylevan.android.voicecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void storeContacts() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application and database, so these two inserts never
        // meet the unique constraint.
        ConfigDbAdapter store = new ConfigDbAdapter(app).open();
        store.createContact("Home", "Mom", "111");
        store.createContact("office", "Boss", "222");
    }

    private void setOption(int index, boolean value) {
        // commit() writes at once, so the activity built by the next start() reads the value.
        app.getSharedPreferences(Properties.MY_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(Properties.preferences_key[index], value).commit();
    }

    // Starts MainActivity and plays the voice data check with the given result
    private ShadowActivity start(int voiceDataCheck) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The first activity the new MainActivity starts is the voice data check; it is asserted
        // before its result is returned.
        Intent check = shadow.getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Returning CHECK_VOICE_DATA_PASS or CHECK_VOICE_DATA_FAIL as the result code chooses the
        // branch under test.
        shadow.receiveResult(check, voiceDataCheck, new Intent());
        return shadow;
    }

    // Presses Speak and answers the recognizer with the given alternatives
    private void say(ShadowActivity shadow, String... alternatives) {
        activity.findViewById(R.id.speakButton).performClick();
        answer(shadow, alternatives);
    }

    private void answer(ShadowActivity shadow, String... alternatives) {
        Intent asr = shadow.getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asr.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(alternatives)));
        // An empty list is answered with RESULT_CANCELED, which the tests use for a recognition
        // that heard nothing.
        shadow.receiveResult(asr, alternatives.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        // Idling lets posted work, such as speech, dialogs and toasts, run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String spoken() {
        // Reads the most recently created engine, so after a second start() it reflects the newer
        // activity.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private void assertCalled(ShadowActivity shadow, String number) {
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call must be a tel: URI of the stored number, for example tel:111 for Mom.
        assertEquals("tel:" + number, call.getDataString());
    }

    @Test
    public void startOpensStoreAndMakesEngineWhenVoiceDataPasses() {
        ShadowActivity shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        assertEquals("Speak", ((TextView) activity.findViewById(R.id.speakButton)).getText().toString());
        // With the check passed, an engine exists and no other activity, such as the installer,
        // has been started.
        assertTrue(ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void failedVoiceDataCheckOpensInstallerAndTalkShowsTtsError() {
        ShadowActivity shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
        // A failed check opens the TTS data installer and creates no engine, so a later Speak
        // shows the TTS error dialog.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadow.getNextStartedActivity().getAction());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        say(shadow, "nobody");
        assertEquals(activity.getString(R.string.tts_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void spokenConfirmationYesCallsAfterSecondRecognition() {
        ShadowActivity shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        // house matches nothing, but the second alternative, home, reaches Mom. Confirmation is on
        // by default, so a question is spoken and a second recognition waits for the answer.
        say(shadow, "house", "home");
        assertEquals("Do you want to call Mom?", spoken());
        // The answer yes leads to the spoken notice and then to the call of 111.
        answer(shadow, "yes");
        assertEquals("Calling Mom", spoken());
        assertCalled(shadow, "111");
    }

    @Test
    public void spokenConfirmationNoCancelsAndOtherWordIsNotUnderstood() {
        ShadowActivity shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        say(shadow, "office");
        // annulla counts as a refusal and the call is cancelled.
        answer(shadow, "annulla");
        assertEquals("Call cancelled", spoken());
        say(shadow, "office");
        // The test expects only the first alternative to count for the answer: maybe is not
        // understood even though yes follows it.
        answer(shadow, "maybe", "yes");
        assertEquals("Command not understood", spoken());
        // No call intent was started in either round.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void confirmDialogYesCallsTheContactItNames() {
        // With preferences_key[1] false, the tests expect a dialog and toasts where speech was
        // used before.
        setOption(1, false);
        ShadowActivity shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        say(shadow, "home");
        // The negative button cancels, and idling lets the toast post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Call cancelled", ShadowToast.getTextOfLatestToast());
        say(shadow, "office");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the contact matched by the latest command, Boss for office.
        assertEquals("Do you want to call Boss?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertCalled(shadow, "222");
    }

    @Test
    public void withoutConfirmationCallIsSpokenOrDirectWithLoudspeaker() {
        // With preferences_key[0] false there is no question: the notice is spoken and the call
        // starts at once.
        setOption(0, false);
        ShadowActivity shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        say(shadow, "office");
        assertEquals("Calling Boss", spoken());
        assertCalled(shadow, "222");

        // preferences_key[0] stays false from above. With [1] off and [2] on, the call starts
        // directly, nothing follows it, and the audio mode and speakerphone are set.
        setOption(1, false);
        setOption(2, true);
        shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        // home is the first alternative, so Mom's 111 is called and not Boss's number.
        say(shadow, "home", "office");
        assertCalled(shadow, "111");
        assertNull(shadow.getNextStartedActivity());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void unknownOrCancelledCommandIsSpokenOrToasted() {
        ShadowActivity shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        // Home as spoken finds no stored command here, so the failure is spoken.
        say(shadow, "Home");
        assertEquals("No contact matches the command", spoken());
        // No alternatives means a cancel, which is reported as not understood.
        say(shadow);
        assertEquals("Command not understood", spoken());

        setOption(1, false);
        shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        say(shadow, "garage");
        assertEquals("No contact matches the command", ShadowToast.getTextOfLatestToast());
        say(shadow);
        assertEquals("Command not understood", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingRecognizerShowsAsrError() {
        start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        // With checkActivities on, starting an activity that nothing handles throws, as when no
        // recognizer is installed, and the ASR error dialog is expected.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.speakButton).performClick();
        assertEquals(activity.getString(R.string.asr_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void headsetKeyStartsRecognitionOnlyWithHeadsetOption() {
        KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        ShadowActivity shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        // Without the headset option the key starts nothing.
        activity.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, press);
        assertNull(shadow.getNextStartedActivity());

        setOption(3, true);
        shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        // With preferences_key[3] set, the headset hook key is consumed and opens the recognizer.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, press));
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void startWarnsWithoutConnectionAndKeepsScreenOn() {
        // A null active network is the test's way of having no connection at start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // preferences_key[5] on must set FLAG_KEEP_SCREEN_ON on the window.
        setOption(5, true);
        start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        assertEquals(activity.getString(R.string.no_connection_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void menuOpensScreensShowsInfoAndExits() {
        ShadowActivity shadow = start(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Items are checked by position: Preferences, the contacts screen, the info dialog, then
        // exit.
        assertEquals("Preferences", menu.getItem(0).getTitle());
        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        ((RoboMenuItem) menu.getItem(1)).click();
        assertEquals(ConfigActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        ((RoboMenuItem) menu.getItem(2)).click();
        android.view.View info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The info dialog shows the name with its version, followed by an about text.
        assertEquals("VoiceCaller v.1.0", ((TextView) info.findViewById(R.id.title1TextView)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.aboutTextView)).getText().toString().startsWith("VoiceCaller calls"));

        ((RoboMenuItem) menu.getItem(3)).click();
        // Exit must shut down the engine and finish the activity.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        assertTrue(activity.isFinishing());
    }
}
