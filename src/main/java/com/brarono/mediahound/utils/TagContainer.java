/*
 * Shows a set of tags as removable chips in a FlexboxLayout, followed by an accent-colored add
 * chip that opens a dialog listing the pool options in case-insensitive order. Every add or
 * removal changes currentTags in place, rebuilds all chips through configureTagView, and then
 * passes that same set to the update listener. The caller's set and this view therefore share one
 * object. The optional add listener is told each time the add chip is tapped.
 */
package com.brarono.mediahound.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.brarono.mediahound.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class TagContainer {

    private Activity activity;
    private FlexboxLayout layout;
    private String[] pool;
    private Set<String> currentTags;
    private TagUpdateListener updateListener;
    private TagAddListener addListener;

    public interface TagUpdateListener {
        void update(Set<String> currentTags);
    }

    public interface TagAddListener {
        void add();
    }

    public TagContainer(Activity activity, FlexboxLayout layout, String[] pool,
                        Set<String> currentTags, TagUpdateListener listener) {
        this(activity, layout, pool, currentTags, listener, null);
    }

    public TagContainer(Activity activity, FlexboxLayout layout, String[] pool,
                        Set<String> currentTags, TagUpdateListener listener, TagAddListener addListener) {
        this.activity = activity;
        this.layout = layout;
        this.pool = pool;
        this.updateListener = listener;
        this.addListener = addListener;
        // A null set becomes a fresh empty set; otherwise the caller's own set is the one the
        // chips edit.
        this.currentTags = currentTags == null ? new HashSet<String>() : currentTags;

        configureTagView();
    }

    /**
     * Unlike the constructor, this does not replace null, so the set must be non-null before the
     * rebuild iterates it.
     */
    public void updateCurrentTags(Set<String> currentTags) {
        this.currentTags = currentTags;
        configureTagView();
    }

    private void configureTagView() {
        // Clearing first lets each rebuild redraw from scratch without duplicating chips.
        layout.removeAllViews();
        for (final String tag : currentTags) {
            CardView tagView = (CardView)activity.getLayoutInflater().inflate(R.layout.view_tag_small, layout, false);
            TextView tagName = tagView.findViewById(R.id.tag_name);
            ImageView tagDelete = tagView.findViewById(R.id.tag_delete);
            // Only the label swaps '%' for spaces: a stored tag 'new%york' shows as 'new york'
            // while the set keeps the original.
            tagName.setText(tag.replaceAll("%", " "));
            tagDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    // Removes, redraws, and only then notifies, so the listener sees the set after
                    // the removal.
                    currentTags.remove(tag);
                    configureTagView();
                    if (updateListener != null) {
                        updateListener.update(currentTags);
                    }
                }
            });
            layout.addView(tagView);
        }

        // add an "add" button at the end
        CardView addTagView = (CardView)activity.getLayoutInflater().inflate(R.layout.view_tag_small, layout, false);
        TextView addTagName = addTagView.findViewById(R.id.tag_name);
        ImageView tagAddIcon = addTagView.findViewById(R.id.tag_add);
        ImageView tagDeleteIcon = addTagView.findViewById(R.id.tag_delete);
        addTagName.setVisibility(View.GONE);
        tagAddIcon.setVisibility(View.VISIBLE);
        tagDeleteIcon.setVisibility(View.GONE);
        addTagView.setCardBackgroundColor(getThemeAccentColor(activity));
        addTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // build a scrollable list of the tag pool options
                ScrollView layout = new ScrollView(activity);
                LinearLayout linearList = new LinearLayout(activity);
                int padding = (int)activity.getResources().getDimension(R.dimen.item_margin);
                linearList.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearList.setOrientation(LinearLayout.VERTICAL);
                linearList.setPadding(padding, padding, padding, padding);
                layout.addView(linearList);

                // Fires on every tap, before and regardless of whether the dialog will show.
                if (addListener != null) {
                    addListener.add();
                }

                // sort alphabetically
                ArrayList<String> poolList = new ArrayList<String>(Arrays.asList(pool));
                // Sorts a copy of the pool ignoring case, so ['beta', 'Alpha'] lists as Alpha then
                // beta; the pool array keeps its order.
                Collections.sort(poolList, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        return s.compareToIgnoreCase(t1);
                    }
                });

                // loop through all options, add them to list
                for (final String item : poolList) {
                    linearList.addView(createCell(item, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Picking a tag already present does nothing and skips the listener;
                            // the dialog stays open after a pick.
                            if (!currentTags.contains(item)) {
                                currentTags.add(item);
                                configureTagView();
                                if (updateListener != null) {
                                    updateListener.update(currentTags);
                                }
                            }
                        }
                    }));
                }
                // The list is shown only when the pool has options; a caller with an empty pool
                // adds tags through its add listener alone.
                if (!poolList.isEmpty()) {
                    new AlertDialog.Builder(activity).setView(layout).show();
                }
            }
        });
        layout.addView(addTagView);
    }

    private int getThemeAccentColor(Activity context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, outValue, true);
        // For a color attribute the resolved data field holds the color int used as the card
        // background.
        return outValue.data;
    }

    /**
     * Builds one dialog row from the platform's simple list item layout and forwards its click to
     * the given listener.
     */
    private View createCell(String text, final View.OnClickListener listener) {
        View cell = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null, false);
        TextView name = cell.findViewById(android.R.id.text1);
        name.setText(text);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
        return cell;
    }
}
