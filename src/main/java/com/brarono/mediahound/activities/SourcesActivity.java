/*
 * Lists every stored watcher as "r/name" with a keyword count. Tapping a row opens
 * CreateSourceActivity to edit that watcher, passing its id in the "watcher" extra. The floating
 * button opens the same screen to add a watcher, but only while the watcher limit allows. The list
 * and the used/limit count are rebuilt on each resume, so saves and deletions made in the editor
 * show on return.
 */
package com.brarono.mediahound.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.mediahound.R;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.managers.StoreManager;
import com.brarono.mediahound.managers.UserManager;
import com.brarono.mediahound.model.Watcher;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SourcesActivity extends AppCompatActivity {

    /**
     * Despite its name, this is the ListView that shows the watchers.
     */
    private ListView topicsList;
    private TextView subSourcesTV;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        topicsList = findViewById(R.id.notifications_list);
        subSourcesTV = findViewById(R.id.subreddit_sources);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is checked when the button is tapped, against the watchers stored at
                // that moment. At the limit, the Upgrade button opens StoreActivity instead.
                if (UserManager.getInstance().canAddWatcher(SourcesActivity.this)) {
                    startActivity(new Intent(SourcesActivity.this, CreateSourceActivity.class));
                } else {
                    new AlertDialog.Builder(SourcesActivity.this)
                            .setTitle("Cap reached")
                            .setMessage("You are currently following the maximum number of subreddits. Please remove one and try again")
                            .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(SourcesActivity.this, StoreActivity.class));
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPrefsAndConfigure();
    }

    /**
     * Reads all watchers once and uses that one list for both the count text and the adapter, so
     * they always agree.
     */
    private void loadPrefsAndConfigure() {
        ArrayList<Watcher> watchers = DBHelper.getInstance(this).getWatchers();

        if (StoreManager.getInstance().hasPremiumOrSub(this)) {
            subSourcesTV.setVisibility(View.GONE);
        } else {
            subSourcesTV.setVisibility(View.VISIBLE);
            // For example, two watchers with a limit of 3 show "(2/3)"; premium or subscription
            // users see no count.
            subSourcesTV.setText("(" + watchers.size() + "/" + UserManager.getInstance().getWatcherLimit(this) + ")");
        }

        WatcherAdapter adapter = new WatcherAdapter(watchers);
        topicsList.setAdapter(adapter);
    }

    /**
     * Binds each Watcher to a list_item_source row, inflating a row only when none is offered for
     * reuse.
     */
    private class WatcherAdapter extends BaseAdapter {

        private ArrayList<Watcher> data;

        WatcherAdapter(ArrayList<Watcher> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Watcher getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_source, viewGroup, false);
            }

            TextView titleTV = view.findViewById(R.id.text1);
            TextView watcherTV = view.findViewById(R.id.text2);

            final Watcher watcher = getItem(i);
            ArrayList<String> topics = watcher.getTopics();

            titleTV.setText("r/" + watcher.getSubreddit());
            // The count comes from getTopics(), so a watcher with three topics shows "3 keywords".
            watcherTV.setText(topics.size() + " keywords");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SourcesActivity.this, CreateSourceActivity.class);
                    // CreateSourceActivity reads this id back under the same "watcher" key to load
                    // the watcher, so the key must match on both sides.
                    intent.putExtra("watcher", watcher.getId());
                    startActivity(intent);
                }
            });

            return view;
        }

    }

}
