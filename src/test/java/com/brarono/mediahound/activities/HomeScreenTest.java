package com.brarono.mediahound.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarono.mediahound.R;
import com.brarono.mediahound.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @Test
    public void emptyHomeShowsTheEmptyText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        TestHost.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_matches).getVisibility());
    }
}
