/*
 * Drives the sources list and the watcher editor. Watchers are put in the database through
 * TestHost, or created by opening the editor with or without a "watcher" extra. Keywords are added
 * through the last chip and its input dialog, and saving sets the subreddit text and taps save.
 * The tests cover the three-watcher and three-keyword caps, validation alerts, merging into a
 * stored watcher, the Firebase topic written on save, deletion, and the unsaved-changes prompt.
 * Dialog titles are read from the latest dialog, so some tests reset ShadowDialog between steps.
 */
package com.brarono.mediahound.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brarono.mediahound.R;
import com.brarono.mediahound.TestHost;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.model.Watcher;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static com.brarono.mediahound.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sources screen and the watcher editor. */
@RunWith(RobolectricTestRunner.class)
public class SourcesScreenTest {

    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        db = DBHelper.getInstance(TestHost.start());
    }

    private static CreateSourceActivity openEditor(String watcherId) {
        Intent intent = new Intent();
        // With no id the editor starts a new watcher; with one, it loads that stored watcher.
        if (watcherId != null) {
            intent.putExtra("watcher", watcherId);
        }
        return Robolectric.buildActivity(CreateSourceActivity.class, intent).setup().get();
    }

    /** Taps the add chip, which sits last, and types the keyword into the dialog if one opens. */
    private static void addKeyword(CreateSourceActivity editor, String keyword) {
        FlexboxLayout chips = editor.findViewById(R.id.topics_container);
        chips.getChildAt(chips.getChildCount() - 1).performClick();
        TestHost.idle();
        // If the tap shows an alert instead of the input dialog, for example once the cap is
        // reached, no text is typed and the alert stays latest for the test to read.
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog) {
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.getInputEditText().setText(keyword);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            TestHost.idle();
        }
    }

    private static ArrayList<String> chipNames(CreateSourceActivity editor) {
        FlexboxLayout chips = editor.findViewById(R.id.topics_container);
        ArrayList<String> names = new ArrayList<>();
        // The last child is the add chip, so it is left out of the names.
        for (int i = 0; i < chips.getChildCount() - 1; i++) {
            names.add(text(chips.getChildAt(i), R.id.tag_name));
        }
        return names;
    }

    private static void save(CreateSourceActivity editor, String subreddit) {
        ((EditText) editor.findViewById(R.id.subreddit_et)).setText(subreddit);
        editor.findViewById(R.id.save_btn).performClick();
        TestHost.idle();
    }

    @Test
    public void sourcesListsWatchersWithTheCounterAndOpensTheEditor() {
        Watcher pics = TestHost.storeWatcher("w1", "pics", "cat,dog");
        SourcesActivity activity = Robolectric.buildActivity(SourcesActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(R.id.notifications_list);
        View row = list.getAdapter().getView(0, null, list);

        assertEquals("r/pics", text(row, R.id.text1));
        // The stored terms "cat,dog" give "2 keywords", and "(1/3)" is the stored watcher count
        // over the cap of three.
        assertEquals("2 keywords", text(row, R.id.text2));
        assertEquals("(1/3)", text(activity.getWindow().getDecorView(), R.id.subreddit_sources));

        row.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateSourceActivity.class.getName(), edit.getComponent().getClassName());
        // A row tap passes the watcher id under "watcher", while the fab below opens the editor
        // with no extra.
        assertEquals(pics.getId(), edit.getStringExtra("watcher"));

        activity.findViewById(R.id.fab).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateSourceActivity.class.getName(), create.getComponent().getClassName());
        assertFalse(create.hasExtra("watcher"));
    }

    @Test
    public void atThreeWatchersTheButtonOffersTheStore() {
        // Three stored watchers fill the cap, so the fab shows "Cap reached" and its positive
        // button opens the store.
        for (String id : new String[]{"w1", "w2", "w3"}) {
            TestHost.storeWatcher(id, "sub" + id, "k");
        }
        SourcesActivity activity = Robolectric.buildActivity(SourcesActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.fab).performClick();

        assertEquals("Cap reached", TestHost.shownAlertTitle());
        TestHost.tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(StoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newWatcherIsSavedWithItsKeywordsAndSubscribed() {
        CreateSourceActivity editor = openEditor(null);
        addKeyword(editor, "new york");
        addKeyword(editor, "cat");

        assertTrue(chipNames(editor).containsAll(Arrays.asList("new york", "cat")));
        // "(2/3)" counts the chips against the three-keyword cap.
        assertEquals("(2/3)", text(editor.getWindow().getDecorView(), R.id.keyword_cap));

        save(editor, "pics");
        Watcher saved = db.getWatcherForSubreddit("pics");
        // The space in "new york" is stored as "%", giving "new%york", while the chip still shows
        // the space.
        assertTrue(saved.getSearchTerms().containsAll(Arrays.asList("new%york", "cat")));
        // The Firebase topic key is the subreddit and the stored keyword joined by a tilde, and
        // the saved node holds a Long.
        assertTrue(FirebaseDatabase.getInstance().getReference().child("topics").child("pics~new%york").getValue() instanceof Long);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void keywordRules() {
        CreateSourceActivity editor = openEditor(null);
        addKeyword(editor, "c++");
        // "c++" is rejected with an alert and adds no chip.
        assertEquals("Invalid Keyword", TestHost.shownAlertTitle());
        assertTrue(chipNames(editor).isEmpty());

        addKeyword(editor, "a");
        addKeyword(editor, "b");
        addKeyword(editor, "c");
        // Clearing recorded dialogs makes the next title read come only from the capped tap.
        ShadowDialog.reset();
        addKeyword(editor, "d");
        assertEquals("Cap reached", TestHost.shownAlertTitle());
        assertEquals(3, chipNames(editor).size());

        FlexboxLayout chips = editor.findViewById(R.id.topics_container);
        String removed = chipNames(editor).get(0);
        // The first chip's delete control removes it, and the counter drops back to "(2/3)".
        chips.getChildAt(0).findViewById(R.id.tag_delete).performClick();
        assertFalse(chipNames(editor).contains(removed));
        assertEquals("(2/3)", text(editor.getWindow().getDecorView(), R.id.keyword_cap));
    }

    @Test
    public void saveRefusesEmptyAndInvalidSubreddits() {
        CreateSourceActivity editor = openEditor(null);
        save(editor, "");
        assertEquals("Invalid Source", TestHost.shownAlertTitle());
        // The reset makes the next check read only the dialog shown for "bad name!".
        ShadowDialog.reset();

        save(editor, "bad name!");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Subreddits can only consist"));
        // After both invalid names nothing is stored and the editor stays open.
        assertTrue(db.getWatchers().isEmpty());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void savingAStoredSubredditAddsOntoTheStoredWatcherAfterTheCapCheck() {
        TestHost.storeWatcher("w1", "pics", "cat");
        CreateSourceActivity editor = openEditor(null);
        addKeyword(editor, "dog");
        // Saving a new editor under a subreddit that is already stored adds "dog" after "cat" on
        // w1 instead of creating a second watcher.
        save(editor, "pics");

        assertEquals(1, db.getWatchers().size());
        assertEquals(new ArrayList<>(Arrays.asList("cat", "dog")), db.getWatcher("w1").getSearchTerms());

        editor = openEditor(null);
        addKeyword(editor, "owl");
        addKeyword(editor, "fox");
        // "owl" and "fox" on top of the two stored terms would make four, over the cap, so the
        // alert shows and w1 keeps two terms.
        save(editor, "pics");
        assertEquals("Cap reached", TestHost.shownAlertTitle());
        assertEquals(2, db.getWatcher("w1").getSearchTerms().size());

        // Editing the stored watcher itself replaces its terms, so a removed keyword stays removed.
        editor = openEditor("w1");
        ((FlexboxLayout) editor.findViewById(R.id.topics_container)).getChildAt(0).findViewById(R.id.tag_delete).performClick();
        // Deleting the first chip ("cat") and saving leaves one term.
        save(editor, "pics");
        assertEquals(1, db.getWatcher("w1").getSearchTerms().size());

        // Four terms stored directly exceed the cap, so even an unchanged save is refused and the
        // editor stays open.
        TestHost.storeWatcher("w2", "news", "a,b,c,d");
        editor = openEditor("w2");
        save(editor, "news");
        assertEquals("Cap reached", TestHost.shownAlertTitle());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void storedWatcherOpensWithItsChipsAndDeletes() {
        TestHost.storeWatcher("w1", "pics", "cat,new%york");
        CreateSourceActivity editor = openEditor("w1");

        assertEquals("pics", ((EditText) editor.findViewById(R.id.subreddit_et)).getText().toString());
        // The stored "new%york" comes back as the chip "new york".
        assertTrue(chipNames(editor).containsAll(Arrays.asList("cat", "new york")));

        // Deleting removes the watcher from the database and closes the editor.
        editor.findViewById(R.id.delete_btn).performClick();
        assertNull(db.getWatcher("w1"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAsksAboutUnsavedChanges() {
        CreateSourceActivity editor = openEditor(null);
        // A fresh editor with no edits still asks on back, and the positive button closes it.
        editor.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        assertEquals("Unsaved changes", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(editor.isFinishing());
    }
}
