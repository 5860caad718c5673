/*
 * Shows seven boolean settings as a multiple-choice list and saves each toggle as soon as it is
 * tapped. onCreate builds the list from settings_array. onStart then reloads every preference and
 * sets the check marks, and each click stores that row's new state under the key with the same
 * index. Row position is the only link between settings_array and Properties.preferences_key, so
 * both must keep the same order.
 */
package it.cylevan.android.voicecaller;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

/**
 * This class is used to draw and manager the UI for settings activity.
 */
public class SettingsActivity extends ListActivity {
    /**
     * Copies of the stored values, used only to set the check marks in onStart; clicks write
     * preferences directly and do not update these fields.
     */
    private boolean ask_confirm;
    private boolean vocal_feedback;
    private boolean loudspeaker;
    private boolean headset;
    private boolean connection;
    private boolean wake_lock;
    private boolean autostart;
    /**
     * Assigned in configListView from onCreate, which runs before onStart uses it.
     */
    private ListView lv;

    /**
     * Called at startup activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configListView();
    }

    /**
     * Called when the activity is started
     */
    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences settings = getSharedPreferences(Properties.MY_PREFERENCES, MODE_PRIVATE);
        // Defaults match those in MainActivity, so an unset key shows the state that activity acts
        // on. Autostart, index 6, defaults to off and is not read by MainActivity.
        ask_confirm = settings.getBoolean(Properties.preferences_key[0], true);
        vocal_feedback = settings.getBoolean(Properties.preferences_key[1], true);
        loudspeaker = settings.getBoolean(Properties.preferences_key[2], false);
        headset = settings.getBoolean(Properties.preferences_key[3], false);
        connection = settings.getBoolean(Properties.preferences_key[4], true);
        wake_lock = settings.getBoolean(Properties.preferences_key[5], false);
        autostart = settings.getBoolean(Properties.preferences_key[6], false);

        // Rows are checked by position 0 to 6, one per key index.
        lv.setItemChecked(0, ask_confirm);
        lv.setItemChecked(1, vocal_feedback);
        lv.setItemChecked(2, loudspeaker);
        lv.setItemChecked(3, headset);
        lv.setItemChecked(4, connection);
        lv.setItemChecked(5, wake_lock);
        lv.setItemChecked(6, autostart);
    }

    /**
     * Function to initialize and manage list view
     */
    private void configListView() {
        String[] list_array = getResources().getStringArray(R.array.settings_array);
        // Rows of simple_list_item_multiple_choice are CheckedTextView instances, which the click
        // handler casts the clicked view to.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, list_array));

        lv = getListView();
        lv.setTextFilterEnabled(true);
        // Multiple-choice mode keeps a separate check state for each row, so a click toggles only
        // that row.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The ListView has already toggled the row, so its new state is saved under the
                // key with the same index. Positions outside 0–6 write nothing.
                SharedPreferences settings = getSharedPreferences(Properties.MY_PREFERENCES, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                switch (position) {
                    case 0:
                        editor.putBoolean(Properties.preferences_key[0], ((CheckedTextView) view).isChecked());
                        break;
                    case 1:
                        editor.putBoolean(Properties.preferences_key[1], ((CheckedTextView) view).isChecked());
                        break;
                    case 2:
                        editor.putBoolean(Properties.preferences_key[2], ((CheckedTextView) view).isChecked());
                        break;
                    case 3:
                        editor.putBoolean(Properties.preferences_key[3], ((CheckedTextView) view).isChecked());
                        break;
                    case 4:
                        editor.putBoolean(Properties.preferences_key[4], ((CheckedTextView) view).isChecked());
                        break;
                    case 5:
                        editor.putBoolean(Properties.preferences_key[5], ((CheckedTextView) view).isChecked());
                        break;
                    case 6:
                        editor.putBoolean(Properties.preferences_key[6], ((CheckedTextView) view).isChecked());
                        break;
                }
                // commit writes to storage before returning, so MainActivity's onStart reads the
                // new value when the user goes back.
                editor.commit();
            }
        });
    }
}
