/*
 * Represents one matched post, built either from a push payload or from a database cursor row. Its
 * topic is stored as 'subreddit~keyword' and split on demand. State holds one of the three
 * MATCH_STATE values, and age is measured from createdTime against the current clock in
 * milliseconds.
 */
package com.brarono.mediahound.model;

import android.database.Cursor;

import java.util.concurrent.TimeUnit;

public class Match {

    public static final int MATCH_STATE_READ     = 0;
    public static final int MATCH_STATE_UNREAD   = 1;
    public static final int MATCH_STATE_DELETED  = 2;

    private String id;
    private String url;
    private String topic;
    private String title;
    private long createdTime;
    private boolean isFavorite;
    private int state;

    /**
     * Built from a push payload: url is derived from id, and every new match starts unfavorited in
     * the unread state.
     */
    public Match(String id, String topic, String title, long createdTime) {
        this.id = id;
        this.url = "https://reddit.com/" + id;
        this.topic = topic;
        this.title = title;
        this.createdTime = createdTime;
        this.isFavorite = false;
        this.state = MATCH_STATE_UNREAD;
    }

    /**
     * Reads one cursor row: the favorite flag comes from column isNew and is true only when it
     * holds 1, and state comes from column viewed.
     */
    public Match(Cursor c) {
        id = c.getString(c.getColumnIndex("_id"));
        url = c.getString(c.getColumnIndex("url"));
        topic = c.getString(c.getColumnIndex("topic"));
        title = c.getString(c.getColumnIndex("title"));
        createdTime = c.getLong(c.getColumnIndex("created_time"));
        isFavorite = c.getInt(c.getColumnIndex("isNew")) == 1;
        state = c.getInt(c.getColumnIndex("viewed"));
    }

    public String getId() { return id; }

    public String getUrl() { return url; }

    public String getTopic() { return topic; }

    public String getSubreddit() { return getTopic().split("~")[0]; }

    /**
     * Needs a '~' in the topic; without one the split yields a single element and index 1 throws.
     */
    public String getKeyword() { return getTopic().split("~")[1]; }

    public String getTitle() { return title; }

    public long getCreatedTime() { return createdTime; }

    public long getAge() { return System.currentTimeMillis() - getCreatedTime(); }

    /**
     * Truncates to the largest unit under its limit: 90 minutes gives '1h', 30 hours gives '1d',
     * and a createdTime in the future gives negative minutes such as '-5m'.
     */
    public String getAgeString() {
        long age = getAge();
        if (TimeUnit.MILLISECONDS.toMinutes(age) < 60) {
            return TimeUnit.MILLISECONDS.toMinutes(age) + "m";
        } else if (TimeUnit.MILLISECONDS.toHours(age) < 24) {
            return TimeUnit.MILLISECONDS.toHours(age) + "h";
        } else {
            return TimeUnit.MILLISECONDS.toDays(age) + "d";
        }
    }

    public boolean isFavorite() { return isFavorite; }

    public void setFavorite(boolean isFavorite) { this.isFavorite = isFavorite; }

    public int getState() { return state; }

    public void setState(int state) { this.state= state; }
}
