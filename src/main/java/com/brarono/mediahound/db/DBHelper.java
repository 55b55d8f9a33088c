/*
 * Persists watchers and the matches found for them in one SQLite database, accessed through a
 * lazily created singleton. Creating, upgrading and downgrading the schema is delegated to
 * WatcherTable and MatchesTable, whose upgrade and downgrade both drop and recreate their tables,
 * so any version change erases the stored data. Watchers are read and written by id, looked up by
 * subreddit, and flattened into a topic list. Matches carry a favorite flag and an integer state:
 * the queries treat state 2 as deleted and state 1 as unread, and each list comes back newest
 * first by created time.
 */
package com.brarono.mediahound.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarono.mediahound.model.Match;
import com.brarono.mediahound.model.Watcher;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mediahound";
    private static final int DATABASE_VERSION = 1;

    private static DBHelper mInstance;

    /**
     * Built from the application context, so the singleton holds no reference to the activity or
     * service that first asked for it.
     */
    public static DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table class creates its own table; there are no foreign keys between them, so the
        // order is not constrained.
        WatcherTable.onCreate(db);
        MatchesTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and rebuilt, so a version bump discards all watchers and
        // matches.
        WatcherTable.onUpgrade(db, oldVersion, newVersion);
        MatchesTable.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overridden because SQLiteOpenHelper's default onDowngrade throws; here a downgrade also
        // rebuilds both tables.
        WatcherTable.onDowngrade(db, oldVersion, newVersion);
        MatchesTable.onDowngrade(db, oldVersion, newVersion);
    }

    ///////////////////////////////////////////////////////////
    /////                 Watcher Table CRUD              /////
    ///////////////////////////////////////////////////////////

    public void insertWatcher(Watcher watcher) {
        ContentValues values = new ContentValues();
        values.put(WatcherTable.KEY_ID, watcher.getId());
        values.put(WatcherTable.KEY_SUBREDDIT, watcher.getSubreddit());
        values.put(WatcherTable.KEY_SEARCHTERMS, watcher.getSearchTermsString());
        // CONFLICT_REPLACE makes this an upsert: inserting an existing id replaces the stored row.
        this.getWritableDatabase().insertWithOnConflict(WatcherTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateWatcher(Watcher watcher) {
        ContentValues values = new ContentValues();
        values.put(WatcherTable.KEY_ID, watcher.getId());
        values.put(WatcherTable.KEY_SUBREDDIT, watcher.getSubreddit());
        values.put(WatcherTable.KEY_SEARCHTERMS, watcher.getSearchTermsString());
        // Matches rows by id; if no row has that id, nothing is written.
        this.getWritableDatabase().update(WatcherTable.TABLE_NAME, values, WatcherTable.KEY_ID + " = ?", new String[]{String.valueOf(watcher.getId())});
    }

    public Watcher getWatcher(String id) {
        // String.valueOf turns a null id into the text "null", which is then compared as an
        // ordinary value.
        Cursor cursor = this.getReadableDatabase().query(WatcherTable.TABLE_NAME, null, WatcherTable.KEY_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        Watcher watcher = null;
        // Only the first row is read; the method returns null when there is no match.
        if(cursor.moveToNext()) {
            watcher = new Watcher(cursor);
        }
        cursor.close();
        return watcher;
    }

    public Watcher getWatcherForSubreddit(String subreddit) {
        // Subreddit is not unique in the schema, so with duplicates the first row SQLite returns
        // is used.
        Cursor cursor = this.getReadableDatabase().query(WatcherTable.TABLE_NAME, null, WatcherTable.KEY_SUBREDDIT + " = ?", new String[]{String.valueOf(subreddit)}, null, null, null);
        Watcher watcher = null;
        if(cursor.moveToNext()) {
            watcher = new Watcher(cursor);
        }
        cursor.close();
        return watcher;
    }

    public ArrayList<Watcher> getWatchers() {
        ArrayList<Watcher> watcherArrayList = new ArrayList<>();
        // No ORDER BY, so the list follows SQLite's row order.
        Cursor cursor = this.getReadableDatabase().query(WatcherTable.TABLE_NAME, null, null, null, null, null, null);
        while(cursor.moveToNext()) {
            watcherArrayList.add(new Watcher(cursor));
        }
        cursor.close();
        return watcherArrayList;
    }

    public void deleteWatcher(Watcher watcher) {
        this.getWritableDatabase().delete(WatcherTable.TABLE_NAME, WatcherTable.KEY_ID + " = ?", new String[]{String.valueOf(watcher.getId())});
    }

    ///////////////////////////////////////////
    /////            Manage Match           /////
    ///////////////////////////////////////////

    public void deleteMatch(Match m) {
        this.getWritableDatabase().delete(MatchesTable.TABLE_NAME, MatchesTable.KEY_ID + " = ?", new String[]{String.valueOf(m.getId())});
    }

    /**
     * Concatenates every watcher's topics; a topic shared by two watchers appears twice.
     */
    public ArrayList<String> getAllTopics() {
        ArrayList<String> topics = new ArrayList<>();
        for(Watcher w : getWatchers()) {
            topics.addAll(w.getTopics());
        }
        return topics;
    }

    ///////////////////////////////////////////////////////////
    /////                Matches Table CRUD               /////
    ///////////////////////////////////////////////////////////

    public void insertMatches(ArrayList<Match> matches) {
        // Each match is a separate insert, and CONFLICT_IGNORE skips ids already stored, so
        // re-inserting a match keeps its saved favorite flag and state.
        for(Match match : matches) {
            ContentValues values = new ContentValues();
            values.put(MatchesTable.KEY_ID, match.getId());
            values.put(MatchesTable.KEY_URL, match.getUrl());
            values.put(MatchesTable.KEY_TOPIC, match.getTopic());
            values.put(MatchesTable.KEY_TITLE, match.getTitle());
            values.put(MatchesTable.KEY_CREATED_TIME, match.getCreatedTime());
            // The boolean is stored as 1 or 0, which is what getFavoriteMatches compares against.
            values.put(MatchesTable.KEY_FAVORITE, match.isFavorite());
            values.put(MatchesTable.KEY_STATE, match.getState());
            this.getWritableDatabase().insertWithOnConflict(MatchesTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public ArrayList<Match> getUndeletedMatches() {
        ArrayList<Match> undeletedMatches = new ArrayList<>();
        // Rows with a NULL state are also excluded, since NULL != 2 is not true in SQL.
        Cursor cursor = this.getReadableDatabase().query(MatchesTable.TABLE_NAME, null, MatchesTable.KEY_STATE + " != 2", null, null, null, MatchesTable.KEY_CREATED_TIME + " DESC");
        while(cursor.moveToNext()) {
            undeletedMatches.add(new Match(cursor));
        }
        cursor.close();
        return undeletedMatches;
    }

    public ArrayList<Match> getDeletedMatches() {
        ArrayList<Match> deletedMatches = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().query(MatchesTable.TABLE_NAME, null, MatchesTable.KEY_STATE + " = 2", null, null, null, MatchesTable.KEY_CREATED_TIME + " DESC");
        while(cursor.moveToNext()) {
            deletedMatches.add(new Match(cursor));
        }
        cursor.close();
        return deletedMatches;
    }

    public ArrayList<Match> getFavoriteMatches() {
        ArrayList<Match> favoriteMatches = new ArrayList<>();
        // Selects on the favorite flag alone, so favorites in the deleted state are still
        // returned.
        Cursor cursor = this.getReadableDatabase().query(MatchesTable.TABLE_NAME, null, MatchesTable.KEY_FAVORITE + " = 1", null, null, null, MatchesTable.KEY_CREATED_TIME + " DESC");
        while(cursor.moveToNext()) {
            favoriteMatches.add(new Match(cursor));
        }
        cursor.close();
        return favoriteMatches;
    }

    public ArrayList<Match> getUnreadMatches() {
        ArrayList<Match> unreadMatches = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().query(MatchesTable.TABLE_NAME, null, MatchesTable.KEY_STATE + " = 1", null, null, null, MatchesTable.KEY_CREATED_TIME + " DESC");
        while(cursor.moveToNext()) {
            unreadMatches.add(new Match(cursor));
        }
        cursor.close();
        return unreadMatches;
    }

    public void updateMatch(Match match) {
        ContentValues values = new ContentValues();
        values.put(MatchesTable.KEY_ID, match.getId());
        values.put(MatchesTable.KEY_URL, match.getUrl());
        values.put(MatchesTable.KEY_TOPIC, match.getTopic());
        values.put(MatchesTable.KEY_TITLE, match.getTitle());
        values.put(MatchesTable.KEY_CREATED_TIME, match.getCreatedTime());
        values.put(MatchesTable.KEY_FAVORITE, match.isFavorite());
        values.put(MatchesTable.KEY_STATE, match.getState());
        // Uses a REPLACE insert rather than UPDATE, so updating a match that is not stored inserts
        // it, and an existing row is replaced whole.
        this.getWritableDatabase().insertWithOnConflict(MatchesTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
