/*
 * Sets up the only screen. It shows a non-cancellable progress dialog, keeps a random device ID in
 * default shared preferences, checks or requests SEND_SMS, then loads the launch page into a
 * JavaScript-enabled WebView whose WebClient and ChromeClient share that dialog. The static
 * permission flag and mapp reference are read outside the activity.
 */
package crpt.crypdates.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.UUID;

public class MainActivity extends Activity {

    private static final int PERMISSION_REQUEST = 100;
    /**
     * Public static and starts false; onCreate and the permission callback rewrite it, and
     * WebClient checks it when an sms link is followed.
     */
    public static boolean SMS_PERMISSION_GRANTED = false;
    // The running activity, which WebClient's error dialogs are shown on
    public static MainActivity mapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mapp = this;

        // Kept up, with the splash, until WebClient sees the first page finish
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();

        // The device ID that WebClient hands to the launch page
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Generated only when absent, so the same ID survives restarts; commit writes it before
        // returning.
        if (prefs.getString("UUID", null) == null) {
            prefs.edit().putString("UUID", UUID.randomUUID().toString()).commit();
        }

        SMS_PERMISSION_GRANTED = checkSelfPermission(android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
        if (!SMS_PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.SEND_SMS}, PERMISSION_REQUEST);
        }

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient(dialog, prefs, findViewById(R.id.splashImage), getResources()));
        webView.setWebChromeClient(new ChromeClient(dialog));
        webView.loadUrl(getString(R.string.app_url) + "/pages/mobilelaunch.html");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // An empty grantResults array, as when the request is cancelled, counts as denied;
            // only the first entry is read, since only SEND_SMS is asked for.
            SMS_PERMISSION_GRANTED = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }
}
