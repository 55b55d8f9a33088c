/*
 * Defines the watcher table, stored as "log_table", with a text id primary key, a subreddit and a
 * search-terms string, and creates it or drops and recreates it on any version change.
 */
package com.brarono.mediahound.db;

import android.database.sqlite.SQLiteDatabase;

public class WatcherTable {

    public static final String TABLE_NAME = "log_table";

    public static final String KEY_ID = "_id";
    public static final String KEY_SUBREDDIT = "subreddit";
    public static final String KEY_SEARCHTERMS = "searchterms";

    /**
     * The id is the primary key that lets insertWatcher replace an existing row with the same id.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + KEY_ID + " TEXT PRIMARY KEY NOT NULL, " + KEY_SUBREDDIT + " TEXT, "
            + KEY_SEARCHTERMS + " TEXT)";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    // called when version number is increased
    static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        rebuildTable(db);
    }

    static void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        rebuildTable(db);
    }

    private static void rebuildTable(SQLiteDatabase db) {
        // Drop then recreate, so every stored watcher is lost when the schema version changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
