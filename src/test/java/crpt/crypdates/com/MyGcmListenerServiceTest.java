/*
 * Drives the push service with a start intent carrying a notification JSON string and inspects the
 * notification it posts. The tests pin the inbox layout, where a pipe-separated body becomes lines
 * and their count goes in the summary. They also pin the launcher icon, the tap target, the
 * fallback text for an unparseable payload, and sound and vibration that depend on the
 * notificationSound and vibratePhone preferences.
 */
package crpt.crypdates.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates and starts the service with one intent, requires that it stopped itself, and returns
     * the notification posted under ID 0, so each call reads the latest post.
     */
    private Notification push(String notification) {
        Intent intent = new Intent(context, MyGcmListenerService.class)
                .putExtra("from", "/topics/news").putExtra("notification", notification);
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class, intent)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void pushedMessageShowsAsInboxNotification() {
        Notification n = push("{\"body\":\"First event|Second event|Third event\"}");

        assertEquals("CrypDates", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("First event|Second event|Third event", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("[First event, Second event, Third event]",
                Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        // Three pipe-separated parts give the count 3 here.
        assertEquals("You have 3 Notifications.", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals(R.mipmap.crno_launcher, n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void soundVibrationAndBadPayloadFollowTheRules() {
        // Runs before the preferences are written, so the defaults give no sound and no vibration.
        Notification plain = push("not json");
        assertEquals("Error parsing notification message", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(plain.sound);
        assertNull(plain.vibrate);

        // The string "1" switches each option on for the next push.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("notificationSound", "1").putString("vibratePhone", "1").commit();
        Notification loud = push("{\"body\":\"hi\"}");
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), loud.sound);
        // The pattern waits 1000 ms, then vibrates for 1000 ms.
        assertArrayEquals(new long[]{1000, 1000}, loud.vibrate);
    }
}
