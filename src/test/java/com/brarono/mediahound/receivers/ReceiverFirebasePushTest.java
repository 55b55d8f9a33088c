/*
 * Calls ReceiverFirebasePush's onMessageReceived with RemoteMessages built from Bundles and checks
 * the results in DBHelper and in Robolectric's notification shadow. A message from a topic stores
 * one unread Match for each data key whose value parses as JSON. A wakeup message from /topics/all
 * posts a notification only when unread matches exist.
 */
package com.brarono.mediahound.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.brarono.mediahound.TestHost;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.model.Match;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverFirebasePushTest {

    private DBHelper db;
    private ReceiverFirebasePush receiver;

    @Before
    public void setUp() throws Exception {
        db = DBHelper.getInstance(TestHost.start());
        // create() runs the service's onCreate, so the receiver is set up as Android would set it
        // up before it gets any message.
        receiver = Robolectric.buildService(ReceiverFirebasePush.class).create().get();
    }

    /**
     * keysAndValues is read in pairs of key then value; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key. "from" holds the sender, such as
     * /topics/pics~cat.
     */
    private static RemoteMessage message(String from, String... keysAndValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void topicMessageStoresOneUnreadMatchPerParseableKey() {
        // Two data keys go in, abc123 with parseable JSON and broken with plain text, so exactly
        // one match is expected. Its id comes from the key, its topic from the sender without
        // /topics/, its url from the id, and its title and created time from the JSON's title and
        // ct.
        receiver.onMessageReceived(message("/topics/pics~cat",
                "abc123", "{\"title\":\"A cat\",\"ct\":1700000000000}",
                "broken", "not json"));

        ArrayList<Match> unread = db.getUnreadMatches();
        assertEquals(1, unread.size());
        Match match = unread.get(0);
        assertEquals("abc123", match.getId());
        assertEquals("pics~cat", match.getTopic());
        assertEquals("https://reddit.com/abc123", match.getUrl());
        assertEquals("A cat", match.getTitle());
        assertEquals(1700000000000L, match.getCreatedTime());
    }

    @Test
    public void wakeupPostsTheUnreadCountOnlyWhenThereAreUnreadMatches() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                receiver.getSystemService(Context.NOTIFICATION_SERVICE));

        // With no unread matches stored yet, a wakeup must post nothing.
        receiver.onMessageReceived(message("/topics/all", "wakeup", "1"));
        assertTrue(notifications.getAllNotifications().isEmpty());

        db.insertMatches(new ArrayList<>(Arrays.asList(
                new Match("a", "pics~cat", "A", 1L), new Match("b", "pics~dog", "B", 2L))));
        // Two unread matches are stored now, so the notification's title must carry the count 2.
        receiver.onMessageReceived(message("/topics/all", "wakeup", "1"));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("You have 2 new matches", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
