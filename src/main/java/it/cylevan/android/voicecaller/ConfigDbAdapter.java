/*
 * Wraps a single SQLite table of command, name and number rows keyed by an autoincrement _id, with
 * a unique constraint on command. open() must run before any other method, because it creates the
 * helper and the writable database that all of them use; close() releases both. Inserts and
 * command updates report a violation of the unique constraint as SQLException, and callers catch
 * it to refuse a duplicate command. Every query returns the columns in COLUMNS order, with _id
 * last.
 */
package it.cylevan.android.voicecaller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Store of the contacts and their spoken commands. Each command is stored once.
 */
public class ConfigDbAdapter {

    public static final String KEY_COMMAND = "command";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_ROWID = "_id";

    private static final String DATABASE_NAME = "voicecaller";
    private static final String DATABASE_TABLE = "contacts";
    private static final int DATABASE_VERSION = 1;
    /**
     * The unique constraint on command is what makes createContact and updateCommand throw on a
     * duplicate.
     */
    private static final String DATABASE_CREATE = "create table contacts (_id integer primary key autoincrement, "
            + "command text not null unique, name text not null, number text not null);";

    /**
     * Column 0 is the command, 1 the name and 2 the number, as MainActivity reads them.
     */
    private static final String[] COLUMNS = {KEY_COMMAND, KEY_NAME, KEY_NUMBER, KEY_ROWID};

    private final Context mCtx;
    /**
     * mDbHelper and mDb are both set by open() and are null before it runs.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1 with an empty upgrade step: the table is built only by onCreate, when the
            // database file does not exist yet.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when getWritableDatabase first creates the file.
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public ConfigDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    // Opens the database, creating it on first use
    public ConfigDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // On first use this creates the file and runs onCreate. It throws an SQLiteException, a
        // subclass of SQLException, if the database cannot be opened.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    // Throws SQLException when the command is already stored
    public long createContact(String command, String name, String number) throws SQLException {
        ContentValues values = new ContentValues();
        values.put(KEY_COMMAND, command);
        values.put(KEY_NAME, name);
        values.put(KEY_NUMBER, number);
        // Unlike insert, insertOrThrow raises a constraint failure instead of returning -1. The
        // value returned is the new row's _id.
        return mDb.insertOrThrow(DATABASE_TABLE, null, values);
    }

    // Throws SQLException when the new command is already stored
    public boolean updateCommand(long rowId, String command) throws SQLException {
        ContentValues values = new ContentValues();
        values.put(KEY_COMMAND, command);
        // The id is bound as text, so 3 becomes "3". The method returns false when no row has that
        // _id and nothing changes.
        return mDb.update(DATABASE_TABLE, values, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}) > 0;
    }

    public boolean deleteContact(long rowId) {
        // Returns false when no row has that _id.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}) > 0;
    }

    public Cursor getAllContacts() {
        // No selection and no order clause: every row comes back, in whatever order SQLite returns
        // them.
        return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
    }

    // The returned cursor is already on the contact's row
    public Cursor getContact(String command) {
        Cursor cursor = mDb.query(DATABASE_TABLE, COLUMNS, KEY_COMMAND + "=?", new String[]{command}, null, null, null);
        // When no row has that command the cursor is empty and stays before the first row.
        cursor.moveToFirst();
        return cursor;
    }
}
