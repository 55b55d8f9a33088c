/*
 * Lists matches not marked deleted, with each match's title, topic and age, and opens the match
 * URL on tap. The list is loaded once in onCreate, so it does not refresh while this activity
 * stays alive. Unread matches are marked read right after the adapter is built, so their badge
 * shows on this visit only.
 */
package com.brarono.mediahound.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarono.mediahound.R;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.model.Match;
import com.brarono.mediahound.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class MatchesActivity extends AppCompatActivity {

    private ListView listView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matches);

        setTitle("Matches");

        listView = findViewById(R.id.matches_list);

        ArrayList<Match> matches = DBHelper.getInstance(this).getUndeletedMatches();
        MatchAdapter adapter = new MatchAdapter(matches);
        listView.setAdapter(adapter);

        /* Mark all unread as read */
        ArrayList<Match> allUnread = DBHelper.getInstance(this).getUnreadMatches();
        // This runs after the adapter has been given its rows, so the rows already loaded keep
        // their unread state for display.
        for (Match singleMatch : allUnread) {
            singleMatch.setState(Match.MATCH_STATE_READ);
            DBHelper.getInstance(this).updateMatch(singleMatch);
        }

        Utils.loadAndShowAdIfNecessary(this, findViewById(R.id.adView));
    }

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
            TextView topicTV = view.findViewById(R.id.text2);
            TextView ageTV = view.findViewById(R.id.age);

            final Match match = getItem(i);

            // Like MainActivity, this screen badges state 1 (unread).
            if (match.getState() == Match.MATCH_STATE_UNREAD) {
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.GONE);
            }

            titleTV.setText(match.getTitle());
            // Shows getTopic() on the second line, where MainActivity shows the subreddit and
            // keyword.
            topicTV.setText(match.getTopic());
            ageTV.setText(match.getAgeString());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(match.getUrl())));
                }
            });

            return view;
        }
    }

}
