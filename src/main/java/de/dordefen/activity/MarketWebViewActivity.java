/*
 * Shows one web page inside a WebView, loading the URL passed in the intent extras together with
 * the stored shop cookie. Extras also set the toolbar title and whether the maps and
 * market-details icons appear. The custom WebViewClient sends map-direction links to an external
 * app and PDF links to PDFDownload, and shows a progress bar while a page or download runs. The
 * URL and folder of the last PDF request are stored so the download can be retried once the
 * storage permission is granted. onStart reloads the page when MyTimeUtility reports that content
 * needs updating, and onStop records the last use time.
 */
package de.dordefen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.PDFDownload;

import java.util.HashMap;
import java.util.Map;

public class MarketWebViewActivity extends AppCompatActivity implements PDFDownload.IPdfDownloadCallback {

    private final String TAG = getClass().getName();

    private WebView mWebView;
    /**
     * Empty until onCreate reads "marketdetailsurl" from the extras; stays empty when there are no
     * extras.
     */
    private String mURL = "";
    /**
     * Last PDF URL passed to openPdfFile, reused after a storage permission is granted.
     */
    private String mHistoryURL = "";
    private MyTimeUtility mMyTimeUtility;
    private MyTimeProgressBar mProgressBar;
    /**
     * Read by onCreateOptionsMenu to show or hide both toolbar icons.
     */
    private boolean mEnabeledIcons = true;
    /**
     * True only during the two-second window after a first back press on the WebView's first page.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private boolean isContentUpdateRequired = false;         // Prüfe ob Synchronisation notwendig ist.
    private PDFDownload.Folder mHistoryWhichFolder = PDFDownload.Folder.OTHER;
    /**
     * Lets onStart skip the update check on the very first start, since onCreate has just loaded
     * the page.
     */
    private boolean firstMarketWebViewActivityStart = true;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_web_view);

        Toolbar myToolbar;
        // Extras may be null; every later read checks for that.
        Bundle b = getIntent().getExtras();

        mMyTimeUtility = new MyTimeUtility();

        myToolbar = findViewById(R.id.toolbar);
        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progress_bar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            String title = "";
            if (b != null) {
                title = b.getString("activitytitle", "");
            }

            // Icons are shown unless extras are present and "menuicons" is explicitly false.
            if (b == null || b.getBoolean("menuicons", true)) {
                mEnabeledIcons = true;
            } else {
                mEnabeledIcons = false;
            }


            getSupportActionBar().setTitle(title);
        }

        if (MyTimeApplication.isDevMode) {
            Log.i(TAG, "UserAgent: " + mWebView.getSettings().getUserAgentString());
        }

        if (b != null) {
            mURL = b.getString("marketdetailsurl", "");
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        // The custom client must be set before loadUrl so that the first page already gets its
        // link and progress handling.
        mWebView.setWebViewClient(getWebViewClient());

        Map<String, String> extraHeaders = new HashMap<>();
        // Sends the stored cookie with the first request only; pages loaded later by the WebView
        // do not get this header.
        extraHeaders.put("Cookie", MyTimeCookieManager.getInstance().loadCookieFromPref());
        showProgressBar(true);
        mWebView.loadUrl(mURL, extraHeaders);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Prüfe ob InhaltsUpdate notwendig ist
        isContentUpdateRequired = (!firstMarketWebViewActivityStart && mMyTimeUtility.isContentUpdateRequired(this));
        firstMarketWebViewActivityStart = false;

        if (isContentUpdateRequired) {
            showProgressBar(true);
            mWebView.reload();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the time on every stop, including when the activity is finished.
        mMyTimeUtility.saveLastUsedTime(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        MenuItem maps = menu.findItem(R.id.action_google_maps);
        MenuItem details = menu.findItem(R.id.action_market_details);

        // Both icons follow the same flag; the menu must contain both items or these calls fail.
        maps.setVisible(mEnabeledIcons);
        details.setVisible(mEnabeledIcons);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_google_maps:
                openMarketFinder();
                return true;
            case R.id.action_market_details:
                // Opens the website of the market returned by getFavorMarket.
                MarketFinderActivity.openMarketDetailWebsite(MarketWebViewActivity.this, MarketFinderActivity.getFavorMarket());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Without a WebView the back press is ignored and the activity stays open.
        if (mWebView == null) {
            return;
        }

        // Page history comes first; the exit rule only applies once there is no page to go back
        // to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (doubleBackToExitPressedOnce) {
            // Second press within the window: leave the activity normally.
            super.onBackPressed();
            return;
        } else {
            this.doubleBackToExitPressedOnce = true;
            Snackbar.make(mWebView, R.string.twoClicksToShut, Snackbar.LENGTH_SHORT).show();
            // Resets the flag after 2000 ms, so two presses more than two seconds apart only show
            // the hint again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    private WebViewClient getWebViewClient() {
        @SuppressLint("SetJavaScriptEnabled") WebViewClient mWebViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Öffne die verlinkte URL zum Google Maps auf dem Gerät, falls GoogleMaps installiert ist.
                // Ansonsten öffne die URL im Browser.
                if (mMyTimeUtility.compareUrls("^http(s)?:\\/\\/www.google.com/maps/dir/", url)) {

                    // Returning true stops the WebView from loading the link itself.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                // Download a linked PDF file.
                if (mMyTimeUtility.compareUrls("^http(s)?:\\/\\/.*.pdf", url)) {
                    // The progress bar stays up until mIDownloadStatus reports success or failure.
                    showProgressBar(true);
                    openPdfFile(url, PDFDownload.Folder.OTHER, mIDownloadStatus);
                    return true;
                }

                // Any other URL loads in the WebView as usual.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressBar(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showProgressBar(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (MyTimeApplication.isDevMode) {
                    Log.e(TAG, "Keine Antwort vom Server erhalten! " + error.getDescription());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL error is accepted only in dev mode and only for the four listed test
                // servers.
                if (MyTimeApplication.isDevMode
                        && (MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_LOCAL
                        || MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_01
                        || MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_02
                        || MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_03)) {
                    handler.proceed();
                } else {
                    // The default WebViewClient handling cancels the load.
                    super.onReceivedSslError(view, handler, error);
                }
            }
        };

        return mWebViewClient;
    }

    public void showProgressBar(boolean enabled) {
        // Does nothing if the layout has not been set up yet.
        if (mProgressBar != null && mWebView != null) {
            mProgressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
            // INVISIBLE, not GONE, hides the page while it keeps its place in the layout.
            mWebView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void openMarketFinder() {
        // Starts nothing when MyTimeUtility reports that the activity is not valid.
        if (new MyTimeUtility().isActivityValid(MarketWebViewActivity.this) == false) {
            return;
        }

        Intent i = new Intent(MarketWebViewActivity.this, MarketFinderActivity.class);
        startActivity(i);
    }

    @Override
    public void openPdfFile(String historyURL, PDFDownload.Folder whichFolder, PDFDownload.IDownloadStatus iDownloadStatus) {
        // Stored before the download starts, so the permission result can retry with the same URL
        // and folder.
        mHistoryURL = historyURL;
        mHistoryWhichFolder = whichFolder;
        // Passes this activity, the URL, the folder and the status listener to a new PDFDownload.
        new PDFDownload(this, historyURL, whichFolder, iDownloadStatus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 2 is handled here.
        if (requestCode == 2) {
            // An empty result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showProgressBar(true);
                openPdfFile(mHistoryURL, mHistoryWhichFolder, mIDownloadStatus);
            } else {

                // Berechtigung wurde dauerhaft verweigert: biete dem User die App-Einstellungen an.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {

                    // Shown only when Android will show no rationale anymore; the positive button
                    // opens this app's system settings page.
                    new MaterialDialog.Builder(this)
                            .typeface((Typeface) null, (Typeface) null)
                            .content(getString(R.string.errorMsgStorageDisabled))
                            .positiveText(getString(R.string.button_settings))
                            .negativeText(getString(R.string.button_cancel))
                            .onPositive((dialog, which) -> {
                                // User will in die Einstellungen !!!
                                // App Berechtigung wurde permanent abgelehnt.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                // Starts the settings screen in a new task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            })
                            .show();

                    if (MyTimeApplication.isDevMode) {
                        Log.e(TAG, "Zugriff auf den Speicher wurde vom User verweigert!");
                    }
                }
            }
        }
    }

    /**
     * Both results hide the progress bar on the UI thread, whichever thread reports them.
     */
    PDFDownload.IDownloadStatus mIDownloadStatus = new PDFDownload.IDownloadStatus() {
        @Override
        public void downloadSuccess() {
            runOnUiThread(() -> showProgressBar(false));
        }

        @Override
        public void downloadFailure() {
            runOnUiThread(() -> showProgressBar(false));
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, "Herunterladen der PDF-Datei ist fehlgeschlagen!");
            }
        }
    };
}
