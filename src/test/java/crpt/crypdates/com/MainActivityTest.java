/*
 * Checks the launch path: the activity loads the launch page with the progress dialog up. Once the
 * client reports that page finished, a token and the device ID sit in preferences and go to the
 * page's redirectToLaunch function with the platform name, and the splash and dialog are gone.
 */
package crpt.crypdates.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchPageGetsTokenAndDeviceId() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        String launchUrl = activity.getString(R.string.app_url) + "/pages/mobilelaunch.html";
        assertEquals(launchUrl, shadowOf(webView).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Robolectric's WebView runs no page loads, so the finish callback is invoked directly to
        // set off the redirect.
        webView.getWebViewClient().onPageFinished(webView, launchUrl);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String token = prefs.getString("token", null);
        String uuid = prefs.getString("UUID", null);
        assertNotNull(token);
        assertNotNull(uuid);
        // For example, token abc and ID 123 must give
        // javascript:redirectToLaunch('abc','Android','123').
        assertEquals("javascript:redirectToLaunch('" + token + "','Android','" + uuid + "')",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.splashImage).getVisibility());
        assertFalse(dialog.isShowing());
    }
}
