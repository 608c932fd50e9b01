/*
 * Turns each incoming cloud message into a status-bar notification. onMessageReceived pulls the
 * text from the JSON notification payload, or falls back to a fixed error text. sendNotification
 * then builds a notification that opens MainActivity, adds sound or vibration only when the
 * matching stored preference is "1", and lists the text's pipe-separated parts in an inbox view.
 * Every notification is posted with ID 0, so a new one replaces the one shown before.
 */
package crpt.crypdates.com;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = "Error parsing notification message";
        try {
            // The notification entry is turned into a string and parsed as JSON. A missing entry,
            // bad JSON or a missing body lands in the empty catch and keeps the default text.
            JSONObject json = new JSONObject(data.get("notification").toString());
            message = json.getString("body");
        } catch (Exception e) {}

        // Both branches are empty, so topic and direct messages end in the same notification.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }
        sendNotification(message);
    }

    private void sendNotification(String message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String isVibrate = prefs.getString("vibratePhone",null);
        String isNotificationSound = prefs.getString("notificationSound",null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.crno_launcher)
                .setContentTitle("CrypDates")
                .setContentText(message)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);

        // Preferences are kept as strings. Only "1", in any case, turns sound on, and a missing
        // key leaves it off.
        if(isNotificationSound != null && isNotificationSound.equalsIgnoreCase("1")) {
            notificationBuilder.setSound(defaultSoundUri);
        }

        if(isVibrate != null && isVibrate.equalsIgnoreCase("1")) {
            // The pattern waits 1000 ms, then vibrates for 1000 ms.
            notificationBuilder.setVibrate(new long[] { 1000, 1000});
        }

        //Create Inbox style object to handle multiple notification.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Pattern.quote is needed because split takes a regex, and a bare | would split between
        // every character. For example "a|b|c" gives three inbox lines and the summary "You have 3
        // Notifications."
        String[] events = message.split(Pattern.quote("|"));
        // Sets a title for the Inbox style big view
        inboxStyle.setBigContentTitle("CrypDates");
        // Moves events into the big view
        inboxStyle.setSummaryText("You have "+events.length+" Notifications.");
        for (int i=0; i < events.length; i++) {
            inboxStyle.addLine(events[i]);
        }
        //Add Style Object to Notification Builder
        notificationBuilder.setStyle(inboxStyle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
