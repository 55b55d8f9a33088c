/*
 * Receives Firebase data messages in two forms. A message carrying a 'wakeup' key counts unread
 * matches through DBHelper and, when there are any, posts a local notification. Any other message
 * is read as a map from match id to a JSON object with 'title' and 'ct', and the resulting matches
 * are stored through DBHelper.insertMatches under the sender's topic. Token refreshes are only
 * logged.
 */
package com.brarono.mediahound.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.brarono.mediahound.R;
import com.brarono.mediahound.activities.MainActivity;
import com.brarono.mediahound.db.DBHelper;
import com.brarono.mediahound.model.Match;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverFirebasePush extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d("FCM", "Refreshed token: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        // Only the key's presence matters; its value is never read.
        if (data.get("wakeup") != null) {
            int newMatches = DBHelper.getInstance(ReceiverFirebasePush.this).getUnreadMatches().size();
            if (newMatches > 0) {
                String message = "You have " + newMatches + " new";
                // Picks singular or plural: 1 gives 'You have 1 new match', 3 gives 'You have 3
                // new matches'.
                message = newMatches > 1 ? message + " matches" : message + " match";
                createLocalNotification(message);
            }
            Log.d("FCM", "wakeup");
        } else {
            ArrayList<Match> matches = new ArrayList<>();

            // Keeps only the text after the last '/', so a sender of '/topics/pics~cat' becomes
            // the topic 'pics~cat' that Match later splits.
            if (from != null && from.contains("/")) {
                from = from.substring(from.lastIndexOf("/") + 1);
            }

            ArrayList<String> keys = new ArrayList<>();
            for (String k : data.keySet()) {
                keys.add(k);
                try {
                    // A value that is not valid JSON is logged and skipped without stopping the
                    // loop; a missing title becomes an empty string and a missing ct becomes 0.
                    JSONObject json = new JSONObject(data.get(k));
                    Match match = new Match(k, from, json.optString("title"), json.optLong("ct"));
                    matches.add(match);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs even when no entry parsed, passing an empty list.
            DBHelper.getInstance(ReceiverFirebasePush.this).insertMatches(matches);
            Log.d("FCM", TextUtils.join(",", keys));
        }
    }

    private void createLocalNotification(String message) {

        // get notification manager
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // notif id
        String id = "999";

        // Configure the notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on, so older versions skip this and the builder's
            // channel id has no effect there.
            NotificationChannel channel = new NotificationChannel(id, "new match notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(new Intent(this, MainActivity.class));
        // Tapping opens MainActivity with a back stack; FLAG_UPDATE_CURRENT refreshes any existing
        // pending intent with request code 0 rather than creating another.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), id)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSmallIcon(R.drawable.ic_karmarhoundlogo)
                .setContentTitle(message)
                .setContentIntent(resultPendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        if (manager != null) {
            // Reusing id 999 makes each new count notification replace the one already shown.
            manager.notify(999, builder.build());
        }
    }
}
