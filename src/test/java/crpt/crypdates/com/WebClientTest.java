/*
 * Exercises WebClient's link handling through a real MainActivity. sms: and smsto: links on the
 * app's own pages become multipart SMS sends, gated by the permission flag and by a destination
 * number, while other links load in the view or, with the gobacktoparent suffix, go back. start
 * prepares the permission, an SMS binder, the activity and an app page as the current URL.
 */
package crpt.crypdates.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * Granted before setupActivity, because onCreate reads the permission once and otherwise
     * requests it.
     */
    private void start(boolean smsGranted) {
        if (smsGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        }
        // Robolectric has no SMS service, which SmsManager.divideMessage asks for a subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : new Binder()));
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.findViewById(R.id.webView);
        client = webView.getWebViewClient();
        // Clears any send left by an earlier run, so sent() is null until this test sends.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // Makes an app page current; the last test shows sms links on another host are not sent.
        webView.loadUrl(activity.getString(R.string.app_url) + "/pages/messages.html");
    }

    private ShadowSmsManager.TextMultipartParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    private String sentText() {
        return String.join("", sent().getParts());
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void smsLinkOnAppPageSendsText() {
        start(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:5551234?body=Meet%20at%20noon"));
        assertEquals("5551234", sent().getDestinationAddress());
        assertEquals("Meet at noon", sentText());

        // %2C and %3F are decoded, and an equals sign inside the body stays part of the text.
        client.shouldOverrideUrlLoading(webView, "sms:5551234?body=x=4%2C%20ok%3F");
        assertEquals("x=4, ok?", sentText());
        // Twenty copies of 11 characters make 220, over one SMS, so the text is split into two
        // parts that join back to the original.
        String text = "Long text. ".repeat(20);
        client.shouldOverrideUrlLoading(webView, "sms:5551234?body=" + Uri.encode(text));
        assertEquals(2, sent().getParts().size());
        assertEquals(text, sentText());

        // With no number, whether smsto: with only a body or a bare sms:, the profile message
        // shows and nothing is sent, as the unchanged sentText below confirms.
        client.shouldOverrideUrlLoading(webView, "smsto:?body=hi");
        assertEquals("Please update your phone number in profile to send message.", dialogMessage());
        ShadowAlertDialog.reset();
        client.shouldOverrideUrlLoading(webView, "sms:");
        assertEquals("Please update your phone number in profile to send message.", dialogMessage());
        assertEquals(text, sentText());
    }

    @Test
    public void smsPermissionIsAskedAndFollowsTheAnswer() {
        start(false);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] sms = {Manifest.permission.SEND_SMS};

        // The denied answer clears the flag, so the link shows a dialog instead of sending.
        activity.onRequestPermissionsResult(100, sms, new int[]{PackageManager.PERMISSION_DENIED});
        client.shouldOverrideUrlLoading(webView, "sms:5551234?body=hi");
        assertEquals("Permission denied.", dialogMessage());
        assertNull(sent());

        // A later grant works without restarting the activity, because the static flag is checked
        // again on each link.
        activity.onRequestPermissionsResult(100, sms, new int[]{PackageManager.PERMISSION_GRANTED});
        client.shouldOverrideUrlLoading(webView, "sms:5551234?body=hi");
        assertEquals("hi", sentText());
    }

    @Test
    public void otherLinksNavigateInTheView() {
        start(true);
        String page = activity.getString(R.string.app_url) + "/pages/profile.html";
        assertTrue(client.shouldOverrideUrlLoading(webView, page));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).setCanGoBack(true);
        // With canGoBack true, the suffix calls goBack once.
        client.shouldOverrideUrlLoading(webView, page + "/gobacktoparent");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // With a page from another host current, the sms link is loaded as a plain URL and no SMS
        // goes out.
        webView.loadUrl("https://other.example.org/page.html");
        client.shouldOverrideUrlLoading(webView, "sms:5551234?body=hi");
        assertEquals("sms:5551234?body=hi", shadowOf(webView).getLastLoadedUrl());
        assertNull(sent());
    }
}
