package com.brarono.mediahound.managers;

import android.content.Intent;

import com.brarono.mediahound.TestHost;
import com.brarono.mediahound.activities.MainActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

    @Test
    public void startingTheHomeScreenWritesCountersTopicsAndSupportedSubreddits() throws Exception {
        TestHost.start();
        TestHost.storeWatcher("w1", "pics", "cat,dog");
        TestHost.storeWatcher("w2", "news", "x");

        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TestHost.idle();

        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        DatabaseReference user = root.child("users").child(TestHost.DEVICE_ID);
        // w1 holds pics with cat and dog, and w2 holds news with x. Two watchers give nSubs 2, and
        // three keywords in all give nKeys 3.
        assertEquals(2, user.child("nSubs").getValue());
        assertEquals(3, user.child("nKeys").getValue());
        for (String topic : new String[]{"pics~cat", "pics~dog", "news~x"}) {
            // Only the type is checked here: each topic and supported node must hold a Long,
            // whatever its value.
            assertTrue(topic, root.child("topics").child(topic).getValue() instanceof Long);
        }
        assertTrue(root.child("supported").child("pics").getValue() instanceof Long);
        assertTrue(root.child("supported").child("news").getValue() instanceof Long);
    }
}
