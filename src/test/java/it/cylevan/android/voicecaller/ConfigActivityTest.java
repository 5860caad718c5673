/*
 * Drives ConfigActivity end to end under Robolectric, with a content provider registered under the
 * contacts authority that answers the phone picker. add() clicks Add, checks the pick intent,
 * returns a phone-row URI and saves a command through the dialog. choose() taps a list row and
 * picks a menu item. listed() reads what the list shows and stored() reads the database directly,
 * so every step is checked both in the UI and in the store.
 */
package it.cylevan.android.voicecaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * The phone's contacts, the host's part: phone row N is "Contact N" with number 55N.
     */
    public static class PhoneContacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the selection and the order and always returns exactly one row, with values in
         * projection order, so ConfigActivity's moveToFirst always succeeds.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = uri.getLastPathSegment();
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = Phone.NUMBER.equals(projection[i]) ? "55" + id : "Contact " + id;
            }
            cursor.addRow(row);
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ConfigActivity config;
    private ShadowActivity shadow;
    private ListView lv;

    @Before
    public void openContacts() {
        // Registered before the activity is built, so the picker's result URI, which falls under
        // ContactsContract.AUTHORITY, resolves to PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // setup() runs through onStart, so the list has already been filled from the empty store.
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        shadow = shadowOf(config);
        lv = (ListView) config.findViewById(R.id.listView1);
    }

    private void add(String phoneRow, String command) {
        config.findViewById(R.id.addButton).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());
        // Returns the picker's answer as a URI ending in the phone row; PhoneContacts turns it
        // into a name and number before the command dialog opens.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, phoneRow)));
        save(command);
    }

    // Taps a row and picks Modify (0) or Remove (1)
    private void choose(int row, int item) {
        // Passes the row's item id so that showOptions gets the stored _id. A null view is enough
        // because the listener reads only the position and the id.
        lv.performItemClick(null, row, lv.getItemIdAtPosition(row));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String save(String command) {
        // The latest dialog is the command dialog opened by the last pick or by Modify.
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        EditText edit = (EditText) dialog.findViewById(R.id.editVocalText);
        // The prefilled text is returned so a test can check what Modify showed.
        String shown = edit.getText().toString();
        edit.setText(command);
        dialog.findViewById(R.id.saveButton).performClick();
        return shown;
    }

    private String listed() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Binds every row through the adapter instead of reading on-screen children, so all
            // rows count even without a layout pass.
            View row = lv.getAdapter().getView(i, null, lv);
            text.append(((TextView) row.findViewById(R.id.textViewName)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.textViewNumber)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.textViewCommand)).getText()).append('|');
        }
        return text.toString();
    }

    private String stored() {
        StringBuilder text = new StringBuilder();
        // A second adapter on the same database file, so this reads what was written, separately
        // from the list.
        Cursor cursor = new ConfigDbAdapter(config).open().getAllContacts();
        while (cursor.moveToNext()) {
            text.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                    .append(cursor.getString(2)).append('|');
        }
        return text.toString();
    }

    @Test
    public void addModifyAndRemoveContacts() {
        add("1", "home");
        add("2", "office");
        // Rows follow insertion order. The list shows name, number and command, while the store
        // returns command, name and number.
        assertEquals("Contact 1 551 home|Contact 2 552 office|", listed());
        assertEquals("home Contact 1 551|office Contact 2 552|", stored());

        // Modify on the first row: save() returns the home shown in the dialog and replaces it
        // with house.
        choose(0, 0);
        assertEquals("home", save("house"));
        assertEquals("Contact 1 551 house|Contact 2 552 office|", listed());
        assertEquals("house Contact 1 551|office Contact 2 552|", stored());

        // Removing row 1, Contact 2, leaves only the first contact.
        choose(1, 1);
        assertEquals("Contact 1 551 house|", listed());
        assertEquals("house Contact 1 551|", stored());
    }

    @Test
    public void storedCommandIsRefusedOnAddAndModify() {
        add("1", "home");
        add("2", "office");
        // A third contact saved as home breaks the unique constraint; the error alert becomes the
        // latest dialog and nothing is inserted.
        add("3", "home");
        assertEquals(config.getString(R.string.db_error_title_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Changing the second row to home is refused as well, and both the store and the list keep
        // the original two rows.
        choose(1, 0);
        save("home");
        assertEquals(config.getString(R.string.db_error_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("home Contact 1 551|office Contact 2 552|", stored());
        assertEquals("Contact 1 551 home|Contact 2 552 office|", listed());
    }
}
