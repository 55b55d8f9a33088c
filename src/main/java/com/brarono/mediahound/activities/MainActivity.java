/*
 * Home screen that lists stored matches not marked deleted and links to the info, store and
 * sources screens. onCreate refreshes the user counters, subscribes to the notification topic and
 * to every stored topic, refreshes the poll group and loads an ad. onResume rebuilds the list on
 * every return, so matches stored meanwhile appear. Each rebuild also marks unread matches read
 * and purges old deleted ones, so a match carries the new badge only on the first rebuild that
 * shows it.
 */
package com.brarono.mediahound.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.mediahound.R;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.managers.StoreManager;
import com.brarono.mediahound.managers.SubscriptionManager;
import com.brarono.mediahound.managers.UserManager;
import com.brarono.mediahound.model.Match;
import com.brarono.mediahound.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Kept as a field so onResume can hide it once a purchase is registered, for example on
     * returning from StoreActivity.
     */
    private LinearLayout adContainerView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        listView = findViewById(R.id.notifications_list);

        View infoBTN = findViewById(R.id.info_btn);
        View storeBTN = findViewById(R.id.store_btn);
        View prefsBTN = findViewById(R.id.preferences_btn);
        adContainerView = findViewById(R.id.adView);

        infoBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, InfoActivity.class));
            }
        });

        storeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, StoreActivity.class));
            }
        });

        prefsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SourcesActivity.class));
            }
        });

        // These calls run on each creation of this screen, so subscriptions are re-sent on every
        // launch and cover all topics of every stored watcher.
        UserManager.getInstance().updateUserCounters(this);

        SubscriptionManager.getInstance().subscribeToNotificationTopic();
        SubscriptionManager.getInstance().subscribeToTopics(this, DBHelper.getInstance(this).getAllTopics());
        SubscriptionManager.getInstance().refreshSubredditPollGroup(this);

        Utils.loadAndShowAdIfNecessary(this, adContainerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMatchesAndConfigure();

        if (StoreManager.getInstance().hasPremiumOrSub(this)) {
            adContainerView.setVisibility(View.GONE);
        } else {
            adContainerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh adapter on each call instead of updating the old one. The list is loaded
     * before the unread rows are marked read, so this pass still shows their badge, and the next
     * call does not.
     */
    private void loadMatchesAndConfigure() {
        ArrayList<Match> matches = DBHelper.getInstance(this).getUndeletedMatches();
        MatchAdapter adapter = new MatchAdapter(matches);
        listView.setAdapter(adapter);

        View emptyView = findViewById(R.id.empty_matches);
        // Swaps the list for the empty-state view when there are no undeleted matches.
        if (matches.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        /* Mark all unread as read */
        ArrayList<Match> allUnread = DBHelper.getInstance(this).getUnreadMatches();
        // Rows from getUnreadMatches are set to state 0. This list shows the new badge for state
        // 1, and deletion sets state 2.
        for (Match match : allUnread) {
            match.setState(Match.MATCH_STATE_READ);
            DBHelper.getInstance(this).updateMatch(match);
        }

        /* purge deleted matches over 3 days old */
        ArrayList<Match> deletedMatches = DBHelper.getInstance(this).getDeletedMatches();
        // Deleted matches stay in the database until this purge, which runs on each rebuild.
        for (Match match : deletedMatches) {
            long createdTime = match.getCreatedTime();
            // Age is measured from the match's creation time, not its deletion time. A match
            // created four days ago and deleted now is purged on the next rebuild. Three days is
            // 259,200,000 ms.
            if ((new Date().getTime() - createdTime) > TimeUnit.DAYS.toMillis(3)) {
                DBHelper.getInstance(this).deleteMatch(match);
            }
        }

    }

    /**
     * Binds each Match to a list_item_match row. It inflates a row only when the ListView offers
     * none to reuse, and passes false so the ListView attaches the row itself.
     */
    private class MatchAdapter extends BaseAdapter {

        private ArrayList<Match> data;

        MatchAdapter(ArrayList<Match> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Match getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_match, viewGroup, false);
            }

            View newView = view.findViewById(R.id.new_badge);
            TextView titleTV = view.findViewById(R.id.text1);
            TextView watcherTV = view.findViewById(R.id.text2);
            TextView ageTV = view.findViewById(R.id.age);

            final Match match = getItem(i);

            if (match.getState() == Match.MATCH_STATE_UNREAD) {
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.GONE);
            }

            titleTV.setText(match.getTitle());
            // Built from the subreddit and keyword, for example "r/pics > cats".
            watcherTV.setText("r/" + match.getSubreddit() + " > " + match.getKeyword());
            ageTV.setText(match.getAgeString());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(match.getUrl())));
                }
            });

            // A long press marks the match deleted rather than removing the row, then rebuilds the
            // list so the row disappears. Returning true consumes the press, so the tap listener
            // does not fire too.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Remove Match?")
                            .setMessage("Would you like to delete this match?")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    match.setState(Match.MATCH_STATE_DELETED);
                                    DBHelper.getInstance(MainActivity.this).updateMatch(match);
                                    loadMatchesAndConfigure();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                    return true;
                }
            });


            return view;
        }
    }

}
