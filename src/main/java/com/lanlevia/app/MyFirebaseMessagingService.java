/*
 * Turns incoming push messages into notifications that reopen MainActivity with the message's
 * "urlNotif" link, and reports each new push token to the site's server. onMessageReceived posts
 * on MainActivity's notification channel, using one clock-based id for both the PendingIntent and
 * the notification. onNewToken hands the token to sendTokenToServerGET, which makes the request on
 * a new background thread so no network work runs on the caller's thread. tokenServerUrl is a
 * mutable static that is read only when that thread builds the URL.
 */
package com.lanlevia.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    // The site's server that takes the push token
    static String tokenServerUrl = MainActivity.HTTPS + MainActivity.LANLEVIA_URL + "/";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data fields are only a fallback: if the message also carries a notification payload,
        // both values are replaced by that payload's title and body.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("urlNotif", remoteMessage.getData().get("urlNotif"));
        // The current millis are truncated to an int to give a per-message request code and
        // notification id, so messages arriving in different milliseconds get separate
        // notifications and separate PendingIntents.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MainActivity.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        sendTokenToServerGET(token);
    }

    public static void sendTokenToServerGET(String token) {
        new Thread(() -> {
            try {
                // Encoding keeps the token intact inside the query, e.g. "a b/c:1" is sent as
                // "token=a+b%2Fc%3A1".
                URL url = new URL(tokenServerUrl + "?token=" + URLEncoder.encode(token, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // getResponseCode is what actually sends the request and waits for the reply; only
                // the status is logged and no body is read.
                Log.d(TAG, "sendTokenToServerGET: response " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                // Any failure, including a refused connection, is only logged; the token is not
                // sent again.
                Log.e(TAG, "sendTokenToServerGET failed", e);
            }
        }).start();
    }
}
