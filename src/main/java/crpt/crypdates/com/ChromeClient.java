package crpt.crypdates.com;

import android.app.ProgressDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/*
        Custom overrides Chrome client for easier configuration
 */

public class ChromeClient extends WebChromeClient {

    /**
     * Starts true so a link tapped before any progress report is not treated as a redirect.
     */
    private boolean loadingFinished = true;
    private boolean redirect = false;
    private ProgressDialog dialog;
    private static final int PERMISSION_REQUEST = 100;

    public ChromeClient(ProgressDialog pdialog) {
        dialog = pdialog;
    }

    //  Mark loading as unfinished while the page reports progress
    @Override
    public void onProgressChanged(WebView view, int progress) {
        loadingFinished = false;
    }


}
