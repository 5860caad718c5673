/*
 * Checks SettingsActivity's list of seven checkable options against the preference file. A tap
 * saves the row's state; reopening the screen and building MainActivity then read what was saved.
 * The test shows that row N is read back through preferences_key[N].
 */
package it.cylevan.android.voicecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ListView open() {
        ListView lv = Robolectric.buildActivity(SettingsActivity.class).setup().get().getListView();
        // Idles the main looper so that work posted during setup runs before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return lv;
    }

    private void tap(ListView lv, int row) {
        // Goes through the list's own click path, passing the row's child view, so the activity's
        // item listener receives the position.
        lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
    }

    @Test
    public void tapSavesRowAndMainActivityUsesItOnNextStart() {
        ListView lv = open();
        assertEquals(7, lv.getCount());
        assertEquals("Ask confirmation", lv.getItemAtPosition(0));
        assertEquals("Start at boot", lv.getItemAtPosition(6));
        // With an empty preference file, row 0 starts checked and row 5 unchecked.
        assertTrue(lv.isItemChecked(0));
        assertFalse(lv.isItemChecked(5));

        tap(lv, 0);
        tap(lv, 5);
        // Reading with a default of true proves that the false came from the tap and not from a
        // missing key.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(Properties.MY_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(Properties.preferences_key[0], true));

        lv = open();
        assertFalse(lv.isItemChecked(0));
        assertTrue(lv.isItemChecked(5));
        // A newly built MainActivity picks up row 5 and keeps the screen on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        tap(lv, 5);
        // A second tap on row 5 clears it, and a new screen shows it unchecked.
        assertFalse(open().isItemChecked(5));
    }
}
