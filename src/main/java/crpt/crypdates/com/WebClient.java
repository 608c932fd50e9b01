/*
 * Drives page loading in the app's WebView. Every link is intercepted: sms links raised from the
 * app's own site send a text directly or show an error, /gobacktoparent steps back in history, and
 * all other URLs load in the same view. The loadingFinished and redirect flags are set in
 * onPageStarted and shouldOverrideUrlLoading. onPageFinished reads them to decide whether a load
 * has really ended, then hides the splash image and dismisses the progress dialog. On the mobile
 * launch page it passes the stored push token and UUID to the page's JavaScript.
 */
package crpt.crypdates.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

public class WebClient extends WebViewClient {

    /**
     * Cleared when a load starts or a URL is loaded here. It is set again only when a page
     * finishes with no redirect pending.
     */
    private boolean loadingFinished = true;
    /**
     * Set when a URL is intercepted while a load is still running, so the next onPageFinished
     * treats that finish as an intermediate step.
     */
    private boolean redirect = false;
    private ProgressDialog dialog;
    private SharedPreferences prefs;
    private Resources res;
    private ImageView mImageView;
    private static final int PERMISSION_REQUEST = 100;

    public WebClient(ProgressDialog pdialog, SharedPreferences pref, ImageView splashImage, Resources resc) {
        dialog = pdialog;
        prefs = pref;
        res = resc;
        mImageView = splashImage;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadingFinished = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(url.equals(res.getString(R.string.app_url)+"/pages/mobilelaunch.html")) {
            // Get the saved token (the registration token) if there is one...
            String token = prefs.getString("token",null);
            String uuid = prefs.getString("UUID",null);
            if(token == null) {
                // The token is fetched only when none is cached, and it is saved so later launches
                // reuse it.
                token = FirebaseInstanceId.getInstance().getToken();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("token", token);
                editor.commit();
            }

            // The values are joined straight into the script text, so a missing UUID reaches the
            // page as the word null.
            view.loadUrl("javascript:redirectToLaunch('"+token+"','Android','"+uuid+"')");
        }
        // Example: a link intercepted during a load sets redirect, so this finish only clears the
        // flag. The next finish, with redirect false, completes the load and dismisses the dialog.
        if(!redirect){
            loadingFinished = true;
        }

        if(loadingFinished && !redirect){
            dialog.setCancelable(true);
            mImageView.setVisibility(View.GONE);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                mImageView.setVisibility(View.GONE);
            }
        } else{
            redirect = false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView browser, String url) {
        //Handle sms links and back navigation, load any other url in this view
        if(!loadingFinished) {
            redirect = true;
        }

        if(isSmsUrl(url) && isAppPage(browser)) {
            // Process sms content inside url
            String temp = url.split(":", 2)[1];
            // Phone number of recepient
            String phoneNo = temp.split("\\?")[0];
            // Content of sms
            String[] bodyParts = temp.split("=", 2);
            // For sms:555?body=Hi%20there, temp is 555?body=Hi%20there, phoneNo is 555, and the
            // text after the first = decodes to "Hi there". With no = the body is empty.
            temp = bodyParts.length > 1 ? bodyParts[1] : "";
            String msg = Uri.decode(temp);

            if(!phoneNo.equals("") && MainActivity.SMS_PERMISSION_GRANTED) {
                SmsManager sms = SmsManager.getDefault();
                // divideMessage splits long text into SMS-sized parts so it goes out as one
                // multipart message.
                sms.sendMultipartTextMessage(phoneNo, null, sms.divideMessage(msg), null, null);
            } else {
                // Only one reason is shown, and a missing number takes priority over missing
                // permission.
                String errmsg = "";
                if(phoneNo.equals("")) {
                    errmsg = "Please update your phone number in profile to send message.";
                } else if(!MainActivity.SMS_PERMISSION_GRANTED) {
                    errmsg = "Permission denied.";
                }
                new AlertDialog.Builder(MainActivity.mapp)
                        .setTitle("Error")
                        .setMessage(errmsg)
                                // An empty listener lets the button just dismiss the dialog.
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        } else if(url.indexOf("/gobacktoparent") >= 0) {
            // The marker URL itself is never loaded; the view just moves back one history entry.
            browser.goBack();
        } else {
            loadingFinished = false;
            browser.loadUrl(url);
        }

        // Returning true tells the WebView that this method handled every URL itself, including
        // those it reloads with loadUrl.
        return true;
    }

    private boolean isSmsUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        // Matches any scheme that starts with sms, such as sms or smsto, in any case.
        return scheme != null && scheme.toLowerCase(Locale.US).startsWith("sms");
    }

    /**
     * Compares the scheme, host and port of the page now shown against app_url, ignoring the path.
     * When there is no current URL, the result is false.
     */
    private boolean isAppPage(WebView view) {
        String current = view.getUrl();
        if (current == null) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri app = Uri.parse(res.getString(R.string.app_url));
        return app.getScheme() != null && app.getScheme().equalsIgnoreCase(page.getScheme())
                && app.getHost() != null && app.getHost().equalsIgnoreCase(page.getHost())
                && app.getPort() == page.getPort();
    }
}
