/*
 * Keeps this device's push topic subscriptions and the matching Realtime Database records in step,
 * through one eagerly created shared instance. Every public method except
 * subscribeToNotificationTopic first calls anonSignIn, which makes sure a Firebase user exists,
 * and does its work only in the success callback. subscribeToTopics also calls
 * refreshSubredditPollGroup, which stamps each stored watcher's subreddit under "supported".
 */
package com.brarono.mediahound.managers;

import android.app.Activity;

import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.model.Watcher;
import com.brarono.mediahound.utils.SuccessFailListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class SubscriptionManager {
    /**
     * Built when the class loads. At that point INSTANCE is still null, so the constructor check
     * passes.
     */
    private static final SubscriptionManager INSTANCE = new SubscriptionManager();

    /**
     * Any later construction, for example through reflection, sees a non-null INSTANCE and throws.
     */
    private SubscriptionManager() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static SubscriptionManager getInstance() {
        return INSTANCE;
    }

    /**
     * If a user is already signed in, success runs at once on the caller's thread. Otherwise it
     * runs later, when the anonymous sign-in task completes. Both paths pass null.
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
     * Topics for push notifications
     */
    public void subscribeToNotificationTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }

    public void subscribeToTopics(final Activity activity, final ArrayList<String> topics) {
        anonSignIn(new SuccessFailListener() {
            @Override public void success(Object obj) {
                // An empty list skips both the poll-group refresh and all writes.
                if (topics.size() > 0) {
                    // This starts its own anonSignIn. Because sign-in has just succeeded, that
                    // call normally takes the synchronous branch.
                    refreshSubredditPollGroup(activity);

                    for (String s : topics) {
                        FirebaseMessaging.getInstance().subscribeToTopic(s);
                        // Stores the subscription time in milliseconds under topics/<topic>. The
                        // topic string itself is used as the path key.
                        FirebaseDatabase.getInstance().getReference().child("topics").child(s).setValue(System.currentTimeMillis());
                    }
                }
            }

            @Override public void failure(Object obj) {

            }
        });
    }

    public void unsubscribeFromTopics(final ArrayList<String> topics) {
        anonSignIn(new SuccessFailListener() {
            @Override public void success(Object obj) {
                for (String s : topics) {
                    // Only the messaging subscription is removed. Entries written under "topics"
                    // are left as they are.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(s);
                }
            }

            @Override public void failure(Object obj) {

            }
        });
    }

    public void refreshSubredditPollGroup(final Activity activity) {
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        anonSignIn(new SuccessFailListener() {
            @Override public void success(Object obj) {
                // update the pollable property on subreddit supported in Firebase
                ArrayList<Watcher> watchers = DBHelper.getInstance(activity).getWatchers();
                // One timestamp is taken per pass, so every subreddit written here gets the same
                // value.
                long millis = System.currentTimeMillis();
                for (Watcher w : watchers) {
                    // Watchers with no subreddit, null or empty, are skipped, so only real
                    // subreddit names become keys.
                    if (w.getSubreddit() != null && !w.getSubreddit().isEmpty()) {
                        ref.child("supported").child(w.getSubreddit()).setValue(millis);
                    }
                }
            }

            @Override public void failure(Object obj) {

            }
        });

    }
}
