/*
 * Tests the launcher and the matches screen against a real database. Each test resets process-wide
 * state through TestHost.start, writes matches straight into DBHelper, and then starts the
 * activity through its full lifecycle. Rows are then inspected and clicked through the list
 * adapter, and started activities are read from the Robolectric shadow.
 */
package com.brarono.mediahound.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brarono.mediahound.R;
import com.brarono.mediahound.TestHost;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.model.Match;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.brarono.mediahound.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (MainActivity, the launcher) and the matches screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        // TestHost.start must run first, so that the DBHelper singleton returned here is fresh for
        // each test.
        db = DBHelper.getInstance(TestHost.start());
    }

    private static long hoursAgo(long hours) {
        // Times are relative to now, so the age the screen computes is stable; for example,
        // hoursAgo(2) renders as "2h".
        return System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours);
    }

    private void store(Match... matches) {
        db.insertMatches(new ArrayList<>(Arrays.asList(matches)));
    }

    private static Match deleted(Match match) {
        // The state is set before storing, so the match goes into the database already deleted.
        match.setState(Match.MATCH_STATE_DELETED);
        return match;
    }

    private static ActivityController<MainActivity> startHome() {
        // setup runs create, start and resume, and idle then runs the work the activity posted to
        // the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TestHost.idle();
        return controller;
    }

    private static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.notifications_list);
        // A fresh row is built from the adapter with no recycled view, so it reflects the
        // adapter's current data at that position.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsMatchesNewestFirstOpensAndDeletesThem() {
        // Of three stored matches, the deleted one is not listed, and new1 (2h old) sorts before
        // old1 (5h old).
        store(new Match("old1", "pics~cat", "Older cat", hoursAgo(5)),
                new Match("new1", "news~x", "Newer x", hoursAgo(2)),
                deleted(new Match("gone", "pics~dog", "Deleted dog", hoursAgo(1))));
        MainActivity activity = startHome().get();
        ListView list = activity.findViewById(R.id.notifications_list);

        assertEquals(View.GONE, activity.findViewById(R.id.empty_matches).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("Newer x", text(first, R.id.text1));
        // The stored topic "news~x" is shown split at the tilde as "r/news > x".
        assertEquals("r/news > x", text(first, R.id.text2));
        assertEquals("2h", text(first, R.id.age));
        assertEquals("Older cat", text(row(activity, 1), R.id.text1));

        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Tapping a row opens the reddit URL built from the match id.
        assertEquals("https://reddit.com/new1", opened.getDataString());

        // Long-pressing the second row (old1) and confirming leaves new1 as the only undeleted
        // match, both in the list and in the database.
        row(activity, 1).performLongClick();
        assertEquals("Remove Match?", TestHost.shownAlertTitle());
        TestHost.tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db.getUndeletedMatches().size());
        assertEquals("new1", db.getUndeletedMatches().get(0).getId());
    }

    @Test
    public void emptyListShowsTheEmptyText() {
        MainActivity activity = startHome().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_matches).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notifications_list).getVisibility());
    }

    @Test
    public void purgesDeletedMatchesOverThreeDaysOld() {
        // Deleted matches 4 days old and 1 day old are stored, and only the one past three days is
        // purged when the home screen starts.
        store(deleted(new Match("stale", "pics~cat", "Stale", hoursAgo(4 * 24))),
                deleted(new Match("recent", "pics~cat", "Recent", hoursAgo(24))));
        startHome();
        ArrayList<Match> left = db.getDeletedMatches();
        assertEquals(1, left.size());
        assertEquals("recent", left.get(0).getId());
    }

    @Test
    public void buttonsOpenInfoStoreAndSources() {
        MainActivity activity = startHome().get();
        int[] buttons = {R.id.info_btn, R.id.store_btn, R.id.preferences_btn};
        Class<?>[] screens = {InfoActivity.class, StoreActivity.class, SourcesActivity.class};
        // getNextStartedActivity consumes each intent it returns, so button i is checked against
        // the screen its own click started.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newBadgeShowsOnTheFirstLoadOnly() {
        store(new Match("p1", "pics~cat", "Pushed", hoursAgo(1)));
        ActivityController<MainActivity> controller = startHome();
        assertEquals(View.VISIBLE, row(controller.get(), 0).findViewById(R.id.new_badge).getVisibility());

        // Pausing and resuming reloads the list, and the badge is gone, so a match counts as new
        // only on the first load that shows it.
        controller.pause().resume();
        assertEquals(View.GONE, row(controller.get(), 0).findViewById(R.id.new_badge).getVisibility());
    }

    @Test
    public void matchesScreenShowsTopicsAndMarksThemRead() {
        store(new Match("p1", "pics~cat", "Pushed", hoursAgo(1)));
        MatchesActivity activity = Robolectric.buildActivity(MatchesActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(R.id.matches_list);
        View row = list.getAdapter().getView(0, null, list);

        assertEquals("Pushed", text(row, R.id.text1));
        assertEquals("pics~cat", text(row, R.id.text2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_badge).getVisibility());
        // Opening the matches screen marks every match read, yet the row built here still shows
        // the badge.
        assertTrue(db.getUnreadMatches().isEmpty());
    }
}
