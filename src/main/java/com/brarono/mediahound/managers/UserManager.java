/*
 * Applies free and premium limits to watchers and to keywords per watcher, reading premium state
 * from StoreManager and current counts from DBHelper. It also reports usage counts for this device
 * to users/<deviceId> in the Realtime Database, after the same anonymous sign-in check used for
 * subscriptions. A single instance is created eagerly and shared.
 */
package com.brarono.mediahound.managers;

import android.app.Activity;

import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.model.Watcher;
import com.brarono.mediahound.utils.SuccessFailListener;
import com.brarono.mediahound.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private UserManager() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calls success synchronously when a user already exists, and asynchronously after sign-in
     * otherwise, passing null either way.
     */
    private void anonSignIn(final SuccessFailListener listener) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            auth.signInAnonymously()
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                listener.success(null);
                            } else {
                                listener.failure(null);
                            }
                        }
                    });
        } else {
            listener.success(null);
        }
    }

    /**
     * Returns 10000 with premium or a subscription, and 3 otherwise.
     */
    public int getWatcherLimit(Activity activity) {
        if (StoreManager.getInstance().hasPremiumOrSub(activity)) {
            return 10000;
        } else {
            return 3;
        }
    }

    public boolean canAddWatcher(Activity activity) {
        // The comparison is strict, so a free user who already has 3 watchers cannot add a fourth.
        return DBHelper.getInstance(activity).getWatchers().size() < getWatcherLimit(activity);
    }

    public int getKeywordLimitPerWatcher(Activity activity) {
        if (StoreManager.getInstance().hasPremiumOrSub(activity)) {
            return 10000;
        } else {
            return 3;
        }
    }

    public boolean canAddKeyword(Activity activity, Watcher w) {
        // Counts the watcher's topics against the same 3 or 10000 split.
        return w.getTopics().size() < getKeywordLimitPerWatcher(activity);
    }

    public void updateUserCounters(final Activity activity) {
        final ArrayList<String> topics = DBHelper.getInstance(activity).getAllTopics();
        Set<String> subreddits = new HashSet<>();
        int numKeywordSlots = 0;

        for (String s : topics) {
            // The text before the first "~" is the subreddit. For example, "pics~cat" and
            // "pics~dog" give one subreddit and two keyword slots. A topic with no "~" counts
            // whole as its subreddit.
            subreddits.add(s.split("~")[0]);
            // Every topic adds one slot, so duplicate topics each count.
            numKeywordSlots++;
        }

        // The two counters are sent as separate writes, and each one runs its own sign-in check.
        updateCounter(activity, "nSubs", subreddits.size());
        updateCounter(activity, "nKeys", numKeywordSlots);
    }

    public void updateCounter(final Activity activity, final String key, final int value) {
        anonSignIn(new SuccessFailListener() {
            @Override public void success(Object obj) {
                FirebaseDatabase db = FirebaseDatabase.getInstance();
                String id = Utils.getDeviceId(activity);
                // Replaces any earlier value at users/<deviceId>/<key>.
                db.getReference().child("users").child(id).child(key).setValue(value);
            }

            @Override public void failure(Object obj) {

            }
        });
    }
}
