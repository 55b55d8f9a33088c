/*
 * Holds a subreddit with its search terms kept as one comma-joined string, converting to and from
 * lists as needed. getTopics pairs the subreddit with each distinct term as 'subreddit~term', the
 * same format Match splits. subscribeToWatcher hands those topics to SubscriptionManager.
 */
package com.brarono.mediahound.model;

import android.app.Activity;
import android.database.Cursor;

import com.brarono.mediahound.managers.SubscriptionManager;
import com.google.common.hash.Hashing;

import java.util.ArrayList;
import java.util.Date;

public class Watcher {

    private String id;
    private String subreddit;
    private String searchTerms;

    public Watcher(Cursor c) {
        id = c.getString(c.getColumnIndex("_id"));
        subreddit = c.getString(c.getColumnIndex("subreddit"));
        searchTerms = c.getString(c.getColumnIndex("searchterms"));
    }

    public Watcher() {
        // The id is the SHA-256 hash of the current millisecond timestamp, rendered as a string,
        // so it depends only on the moment of creation.
        this.id = Hashing.sha256().hashLong(new Date().getTime()).toString();
    }

    public String getId() { return id; }

    public String getSubreddit() { return subreddit; }

    public void setSubreddit(String subreddit) { this.subreddit = subreddit; }

    /**
     * Null or empty storage gives an empty list, and a repeated term keeps only its first
     * position, so 'a,b,a' reads as [a, b].
     */
    public ArrayList<String> getSearchTerms() {
        ArrayList<String> terms = new ArrayList<>();
        if (searchTerms != null && searchTerms.length() > 0) {
            for (String term : searchTerms.split(",")) {
                if (!terms.contains(term)) {
                    terms.add(term);
                }
            }
        }
        return terms;
    }

    public String getSearchTermsString() { return searchTerms; }

    public void setSearchTermsFromArrayList(ArrayList<String> terms) {
        this.searchTerms = convertSearchTermsArrayListToString(terms);
    }

    public void addSearchTerm(String term) {
        ArrayList<String> terms = getSearchTerms();
        if (!terms.contains(term)) {
            terms.add(term);
        }
        this.searchTerms = convertSearchTermsArrayListToString(terms);
    }

    public ArrayList<String> getTopics() {
        ArrayList<String> topics = new ArrayList<>();
        for (String term : getSearchTerms()) {
            topics.add(subreddit + "~" + term);
        }
        return topics;
    }

    public void setSearchTermsFromTopicsList(ArrayList<String> topics) {
        ArrayList<String> terms = new ArrayList<>();
        for (String topic : topics) {
            // Each topic must contain '~'; only the part after the first '~', up to any next one,
            // is kept as the term.
            terms.add(topic.split("~")[1]);
        }
        searchTerms = convertSearchTermsArrayListToString(terms);
    }

    /**
     * Joins with commas and drops the trailing one: [a, b] builds 'a,b,' and returns 'a,b'; an
     * empty list returns an empty string.
     */
    public String convertSearchTermsArrayListToString(ArrayList<String> terms) {
        if (terms.size() <= 0) {
            return "";
        }
        String s = "";
        for (String t : terms) {
            s += t + ",";
        }
        // remove the last comma from the string
        return s.substring(0, s.length() - 1);
    }

    public void subscribeToWatcher(Activity activity) {
        SubscriptionManager.getInstance().subscribeToTopics(activity, getTopics());
    }
}
