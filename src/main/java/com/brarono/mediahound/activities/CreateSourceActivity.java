/*
 * Lets the user create or edit a Watcher, which pairs a subreddit name with a set of keywords, and
 * store it through DBHelper. onCreate loads the watcher whose id arrives in the "watcher" intent
 * extra, or starts a new one when none is found. It then wires the subreddit field, a TagContainer
 * of keyword chips, and the delete and save buttons, so every edit goes straight into the
 * in-memory watcher and topicsList. The database changes only when save or delete is pressed. Save
 * validates the name, merges into any stored watcher for the same subreddit, enforces the
 * per-watcher keyword limit, then subscribes to the edited watcher's topics.
 */
package com.brarono.mediahound.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brarono.mediahound.R;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.managers.StoreManager;
import com.brarono.mediahound.managers.SubscriptionManager;
import com.brarono.mediahound.managers.UserManager;
import com.brarono.mediahound.model.Watcher;
import com.brarono.mediahound.utils.TagContainer;
import com.google.android.flexbox.FlexboxLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CreateSourceActivity extends AppCompatActivity {

    /**
     * Shows the keyword chips. After a keyword is added through the dialog it is refreshed with
     * updateCurrentTags, and it reports its own tag changes back through the TagUpdateListener.
     */
    private TagContainer container;
    private EditText subKeyET;

    /**
     * Kept in step with the watcher's search terms. It is reassigned after every add or tag update
     * rather than changed in place, and its size drives the cap text.
     */
    private ArrayList<String> topicsList;
    /**
     * The object every listener edits. After onCreate it is never null, because a new Watcher
     * replaces a missing stored one. The null checks only matter for the text listener, which is
     * attached before the lookup assigns this field.
     */
    private Watcher watcher;

    private Button deleteBTN;
    private Button saveBTN;

    private TextView keywordCapTV;

    /**
     * Wraps the base context with ViewPump so views inflated here pass through its inflation
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notification);

        subKeyET = findViewById(R.id.subreddit_et);

        FlexboxLayout flexboxLayout = findViewById(R.id.topics_container);
        keywordCapTV = findViewById(R.id.keyword_cap);

        // Copies every keystroke into the watcher, so the save handler reads the subreddit from
        // the watcher and not from the field. For a stored watcher, the setText below fires this
        // once and writes the same name back.
        subKeyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (watcher != null) {
                    watcher.setSubreddit(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // When the screen is opened from the add button, no extra is passed. If the lookup returns
        // null, a fresh Watcher with an empty keyword list is used instead.
        String watcherId = getIntent().getStringExtra("watcher");
        watcher = DBHelper.getInstance(this).getWatcher(watcherId);
        if (watcher != null) {
            subKeyET.setText(watcher.getSubreddit());
            topicsList = watcher.getSearchTerms();
        } else {
            watcher = new Watcher();
            topicsList = new ArrayList<>();
        }

        // The HashSet copy drops duplicate terms and does not keep their order, so the chips may
        // appear in a different order from the stored list.
        container = new TagContainer(
                this,
                flexboxLayout,
                new String[]{},
                new HashSet<String>(topicsList),
                new TagContainer.TagUpdateListener() {
                    @Override
                    public void update(Set<String> updatedTags) {
                        if (watcher != null) {
                            // Whatever set the container reports replaces both topicsList and the
                            // watcher's terms, so the chips become the source of truth after any
                            // change they report.
                            topicsList = new ArrayList<>(updatedTags);
                            watcher.setSearchTermsFromArrayList(topicsList);
                            updateKeywordCapText();
                        }
                    }
                },
                new TagContainer.TagAddListener() {
                    @Override
                    public void add() {
                        // The cap is checked before the input dialog opens, against the count at
                        // that moment. Save checks the limit again, because merging with a stored
                        // watcher can push the total over it.
                        if (UserManager.getInstance().canAddKeyword(CreateSourceActivity.this, watcher)) {
                            new MaterialDialog.Builder(CreateSourceActivity.this)
                                    .title("Add Keyword")
                                    .inputType(InputType.TYPE_CLASS_TEXT)
                                    .input("keyword...", null, new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            // validate that keyword matches alpha-numeric/_-/whitespace pattern
                                            String keyword = input.toString();
                                            // Accepts one or more letters in any script, digits,
                                            // whitespace, underscores and hyphens. Empty or
                                            // blank input fails. "my_tag 2" passes and "c++" does
                                            // not.
                                            if (!keyword.matches("[\\p{L}0-9\\s_-]+") || keyword.trim().isEmpty()) {
                                                // Rejected input returns here, before anything is
                                                // added, so the watcher, topicsList and chips stay
                                                // unchanged.
                                                new AlertDialog.Builder(CreateSourceActivity.this)
                                                        .setTitle("Invalid Keyword")
                                                        .setMessage("Keyword contains invalid character. Only 0-9, A-z and _- characters are supported. please try again.")
                                                        .setNegativeButton("Okay", null)
                                                        .create()
                                                        .show();
                                                return;
                                            }
                                            // replace whitespace with % character
                                            keyword = keyword.replaceAll("\\s+", "%");
                                            // add keyword
                                            watcher.addSearchTerm(keyword);
                                            // Each whitespace run was stored as a single %, so
                                            // "big  red car" became "big%red%car". Re-reading the
                                            // terms from the watcher, then pushing them into the
                                            // container, keeps the chips and the cap count
                                            // matching what the watcher actually holds.
                                            topicsList = watcher.getSearchTerms();
                                            container.updateCurrentTags(new HashSet<String>(topicsList));
                                            updateKeywordCapText();
                                        }
                                    })
                                    .show();
                        } else {
                            // This activity is not finished here, so edits made so far are still
                            // present when the user returns from StoreActivity.
                            new AlertDialog.Builder(CreateSourceActivity.this)
                                    .setTitle("Cap reached")
                                    .setMessage("You currently have the maximum number of keywords for this subreddit. Please remove one and try again.")
                                    .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            startActivity(new Intent(CreateSourceActivity.this, StoreActivity.class));
                                        }
                                    })
                                    .setNegativeButton("Cancel", null)
                                    .create()
                                    .show();
                        }
                    }
                }
        );

        // Topic subscriptions are dropped first, and that step is skipped when there are no
        // topics. The stored watcher is then removed and the screen closes without the back-button
        // prompt.
        deleteBTN = findViewById(R.id.delete_btn);
        deleteBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (watcher != null) {
                    if (watcher.getTopics().size() > 0) {
                        SubscriptionManager.getInstance().unsubscribeFromTopics(watcher.getTopics());
                    }
                    DBHelper.getInstance(CreateSourceActivity.this).deleteWatcher(watcher);
                    finish();
                }
            }
        });

        saveBTN = findViewById(R.id.save_btn);
        saveBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null and empty test runs first, so the matches() call below never receives
                // null. Unlike keywords, names may not contain whitespace: "ask_science" passes,
                // while "ask science" and "r/askscience" fail.
                if (watcher.getSubreddit() == null || watcher.getSubreddit().length() <= 0) {
                    /* show nothing to save error */
                    new AlertDialog.Builder(CreateSourceActivity.this)
                            .setTitle("Invalid Source")
                            .setMessage("You must enter a subreddit to follow.")
                            .setPositiveButton("Ok", null)
                            .create()
                            .show();
                } else if (!watcher.getSubreddit().matches("[\\p{L}0-9_-]+")) {
                    /* show invalid subreddit name message , reddit only allows alphabet and special chars -/_*/
                    new AlertDialog.Builder(CreateSourceActivity.this)
                            .setTitle("Invalid Source")
                            .setMessage("Subreddits can only consist of alphabet character, dashes and underscores. Please remove any other special characters and try again.")
                            .setPositiveButton("Ok", null)
                            .create()
                            .show();

                } else {
                    // When a watcher for this subreddit is already stored, this watcher's terms
                    // are added to its own and it is updated instead of a second one being
                    // inserted. Saving the stored watcher itself writes its edited terms.
                    Watcher existingWatcher = DBHelper.getInstance(CreateSourceActivity.this).getWatcherForSubreddit(watcher.getSubreddit());
                    if (existingWatcher != null) {
                        /* lookup subreddit id and save keyword to existing subreddit instead */
                        if (existingWatcher.getId().equals(watcher.getId())) {
                            existingWatcher.setSearchTermsFromArrayList(watcher.getSearchTerms());
                        } else {
                            for (String term : watcher.getSearchTerms()) {
                                existingWatcher.addSearchTerm(term);
                            }
                        }
                        // The limit is checked after merging. For example, with a limit of 5, a
                        // stored watcher holding 3 terms plus 3 new ones from this screen gives 6
                        // and is refused. The merged terms exist only on the object just loaded,
                        // so returning without updateWatcher stores nothing, and the user can trim
                        // keywords and save again.
                        if (existingWatcher.getSearchTerms().size() > UserManager.getInstance().getKeywordLimitPerWatcher(CreateSourceActivity.this)) {
                            new AlertDialog.Builder(CreateSourceActivity.this)
                                    .setTitle("Cap reached")
                                    .setMessage("You cannot add this many keywords to this subreddit. Remove some and try again.(" + existingWatcher.getSearchTerms().size() + "/" + UserManager.getInstance().getKeywordLimitPerWatcher(CreateSourceActivity.this) + ")")
                                    .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            startActivity(new Intent(CreateSourceActivity.this, StoreActivity.class));
                                        }
                                    })
                                    .setNegativeButton("Cancel", null)
                                    .create()
                                    .show();
                            return;
                        } else {
                            DBHelper.getInstance(CreateSourceActivity.this).updateWatcher(existingWatcher);
                        }
                    } else {
                        /* normal scenario, subreddit is unique, just save */
                        DBHelper.getInstance(CreateSourceActivity.this).insertWatcher(watcher);
                    }
                    // Both the merge path and the insert path subscribe using this screen's
                    // watcher topics, not the stored watcher's.
                    SubscriptionManager.getInstance().subscribeToTopics(CreateSourceActivity.this, watcher.getTopics());
                    finish();
                }
            }
        });

        updateKeywordCapText();

    }

    /**
     * Replaces the default back behaviour. super.onBackPressed is never called, so the screen
     * closes only through the Yes button.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(this)
                .title("Unsaved changes")
                .content("Are you sure you want to leave this page? Any unsaved changes will be lost.")
                .positiveText("Yes")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .negativeText("No")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Hidden for premium or subscription users. Otherwise it shows used over allowed, for example
     * "(3/5)". It reads topicsList, so it must run only after onCreate has assigned that list.
     */
    private void updateKeywordCapText() {
        if (StoreManager.getInstance().hasPremiumOrSub(this)) {
            keywordCapTV.setVisibility(View.GONE);
        } else {
            keywordCapTV.setVisibility(View.VISIBLE);
            keywordCapTV.setText("(" + topicsList.size() + "/" + UserManager.getInstance().getKeywordLimitPerWatcher(this) + ")");
        }
    }

}
