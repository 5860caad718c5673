/*
 * Lists the stored contact and command pairs and lets the user add, change or delete them.
 * onCreate opens a ConfigDbAdapter that stays open until onDestroy and wires a cursor-backed list;
 * onStart and every successful change refill that list from getAllContacts. Adding goes through
 * the system phone picker: onActivityResult reads the picked row's name and number and opens
 * showCommandDialog with rowId -1. Tapping a row opens showOptions with the row's _id and its
 * current command. A write the store refuses shows an alert and leaves the list as it was.
 */
package it.cylevan.android.voicecaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * This class is used to draw and manage the UI for the contacts and their commands.
 */
public class ConfigActivity extends Activity {

    /**
     * Matched in onActivityResult to tell the picker's reply apart from any other result.
     */
    private static final int PICK_CONTACT_CODE = 0;

    // Handler of dataBase
    private ConfigDbAdapter mDbHelper;
    private ListView lv;

    /**
     * Called at startup activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);

        mDbHelper = new ConfigDbAdapter(this);
        // Opened once here and closed in onDestroy, so every handler below works on the same open
        // database.
        mDbHelper.open();

        // The add button picks a phone number from the phone's contacts
        Button addButton = (Button) findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picking from Phone.CONTENT_URI returns the URI of a single phone row, which
                // onActivityResult queries for the display name and the number.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(pickIntent, PICK_CONTACT_CODE);
            }
        });

        String[] from = {ConfigDbAdapter.KEY_NAME, ConfigDbAdapter.KEY_NUMBER, ConfigDbAdapter.KEY_COMMAND};
        int[] to = {R.id.textViewName, R.id.textViewNumber, R.id.textViewCommand};
        lv = (ListView) findViewById(R.id.listView1);
        // Starts with a null cursor, which fillList in onStart replaces. The from and to arrays
        // map columns by name, so their order need not follow the store's column order.
        lv.setAdapter(new SimpleCursorAdapter(this, R.layout.contact_entry, null, from, to, 0));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor contact = (Cursor) parent.getItemAtPosition(position);
                // Column 0 of the store's cursor is the command, so this passes the tapped row's
                // current command. id is the row's _id, which SimpleCursorAdapter reads from the
                // cursor and getAllContacts includes.
                showOptions(id, contact.getString(0));
            }
        });
    }

    /**
     * Called when the activity is started
     */
    @Override
    public void onStart() {
        super.onStart();
        // Refilling on every start makes the list match the store each time the screen becomes
        // visible.
        fillList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the database is closed, so no handler may use mDbHelper later.
        mDbHelper.close();
    }

    // Shows every stored contact in the list; changeCursor() closes the previous cursor
    private void fillList() {
        ((SimpleCursorAdapter) lv.getAdapter()).changeCursor(mDbHelper.getAllContacts());
    }

    // Reads the picked phone number and asks for its command
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns another result code and is ignored.
        if (requestCode == PICK_CONTACT_CODE && resultCode == RESULT_OK) {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor picked = getContentResolver().query(data.getData(), projection, null, null, null);
            // moveToFirst is false on an empty result, and then no dialog opens.
            if (picked.moveToFirst()) {
                // rowId -1 with an empty command turns the dialog into an add of this name and
                // number.
                showCommandDialog(-1, "", picked.getString(0), picked.getString(1));
            }
            picked.close();
        }
    }

    // Modify or remove the tapped contact
    private void showOptions(final long rowId, final String command) {
        CharSequence[] items = {getString(R.string.modify_text), getString(R.string.remove_text)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.option_text)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 is Modify, following the order of items above. name and number
                        // are null because updateCommand changes only the command.
                        if (item == 0) {
                            showCommandDialog(rowId, command, null, null);
                        } else {
                            mDbHelper.deleteContact(rowId);
                            fillList();
                        }
                    }
                })
                .show();
    }

    // Takes the command: a rowId of -1 adds the contact, any other changes that contact's command
    private void showCommandDialog(final long rowId, String command, final String name, final String number) {
        View layout = getLayoutInflater().inflate(R.layout.select_contact, null);
        final EditText editVocalText = (EditText) layout.findViewById(R.id.editVocalText);
        // Prefills the current command when modifying, and leaves the field blank when adding.
        editVocalText.setText(command);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ChooserVoice_text)
                .setView(layout)
                .show();

        Button saveButton = (Button) layout.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the write, so after a refused command the user has to
                // start again.
                dialog.dismiss();
                String newCommand = editVocalText.getText().toString();
                try {
                    // -1 marks an add. For example, picking Contact 1 at 551 with the text home
                    // inserts a new row, while a tapped row with _id 1 and the text house only has
                    // its command changed.
                    if (rowId == -1) {
                        mDbHelper.createContact(newCommand, name, number);
                    } else {
                        mDbHelper.updateCommand(rowId, newCommand);
                    }
                    // Runs only after a successful write; when the store throws, the list keeps
                    // its old rows.
                    fillList();
                } catch (SQLException e) {
                    // The store refuses a command that is already stored
                    new AlertDialog.Builder(ConfigActivity.this)
                            .setTitle(R.string.db_error_title_text)
                            .setMessage(R.string.db_error_text)
                            .setPositiveButton(R.string.ok_text, null)
                            .show();
                }
            }
        });
    }
}
