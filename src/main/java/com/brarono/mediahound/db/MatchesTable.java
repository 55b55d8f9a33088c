/*
 * Defines the matches table's column names and schema, and creates it or drops and recreates it on
 * any version change. The Java constant names differ from the stored column names (favorite is
 * stored in "isNew", state in "viewed"), so queries must go through the constants.
 */
package com.brarono.mediahound.db;

import android.database.sqlite.SQLiteDatabase;

public class MatchesTable {
    public static final String TABLE_NAME = "matches";

    /**
     * The text id is the primary key that DBHelper's conflict handling on inserts relies on.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_URL = "url";
    public static final String KEY_TOPIC = "topic";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CREATED_TIME = "created_time";
    public static final String KEY_FAVORITE = "isNew";
    public static final String KEY_STATE = "viewed";

    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + KEY_ID + " TEXT PRIMARY KEY NOT NULL, " + KEY_URL + " TEXT, "
            + KEY_TOPIC + " TEXT, "
            + KEY_TITLE + " TEXT, "
            + KEY_CREATED_TIME + " INTEGER, "
            + KEY_FAVORITE + " INTEGER, " + KEY_STATE + " INTEGER"
            + " )";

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
        // Dropping before recreating is what erases all matches on a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
