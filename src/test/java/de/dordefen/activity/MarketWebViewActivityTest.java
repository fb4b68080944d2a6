/*
 * Tests MarketWebViewActivity for brochure and market detail pages: how they are opened from the
 * drawer and from links, their title and menu, and PDF downloads with and without the storage
 * permission. Since the WebView shadow only records the last loaded URL, page fetches that URL
 * from the shop server directly to check content and extract links. open builds the activity and
 * waits for its toolbar menu; openBrochureForDownload also prepares downloads and empties the
 * started-activity queue, so each download test only sees the intents its own link starts.
 */
package de.dordefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Prospekt- und Marktdetailseite: Titel, Menü, Rückweg zur Marktsuche, PDF-Links und Zähler für die Bewertung.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketWebViewActivityTest
{
    /**
     * Fetches the URL synchronously on the test thread with a fresh OkHttpClient and returns the
     * body as a string; try-with-resources closes the response.
     */
    private static String page(String url) throws Exception
    {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute())
        {
            return r.body().string();
        }
    }

    /**
     * Waiting for the menu means the menu items exist when a test reads or triggers them.
     */
    private static MarketWebViewActivity open(Intent intent)
    {
        MarketWebViewActivity activity = Robolectric.buildActivity(MarketWebViewActivity.class, intent).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ShopTestSupport.waitFor(() -> toolbar.getMenu().size() > 0);
        return activity;
    }

    @Test
    public void brochureFromDrawerOpensWithMenuAndMapReturnsToFinder() throws Exception
    {
        ShopTestSupport.server();
        // The favourite's url "/mytime/markt/101" is what leads to market 101's brochure and
        // detail pages below.
        Preferences.saveToPreferences(Preferences.FAVOR_MARKET, "{\"name\":\"MyTime Markt Oldenburg\",\"url\":\"/mytime/markt/101\"}");
        MainActivity main = ShopTestSupport.startApp();
        NavigationView nav = main.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(R.id.nav_brochure, 0);

        // The intent MainActivity started from the drawer item is used to open the brochure
        // activity.
        MarketWebViewActivity brochure = open(shadowOf(main).getNextStartedActivity());
        // Exactly one count, so opening from the drawer counts the brochure once.
        assertEquals(1, (int) Preferences.readFromPreferences(Preferences.RATE_BROCHURE_AMOUNT, 0));
        assertEquals("Prospekt", brochure.getSupportActionBar().getTitle().toString());
        String url = shadowOf((WebView) brochure.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(UrlManager.SHOP_URL + "/prospekt/101", url);
        // The page is fetched directly because the shadow WebView does not load or render it.
        assertTrue(page(url).contains("Aktuelle Angebote"));

        Toolbar toolbar = brochure.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_market_details).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_google_maps, 0);
        // The map action starts the market finder rather than a map app.
        assertEquals(MarketFinderActivity.class.getName(), shadowOf(brochure).getNextStartedActivity().getComponent().getClassName());

        // Marktdetails des Lieblingsmarkts: eigener Titel, ohne Menüaktionen
        toolbar.getMenu().performIdentifierAction(R.id.action_market_details, 0);
        MarketWebViewActivity details = open(shadowOf(brochure).getNextStartedActivity());
        assertEquals("Marktdetails", details.getSupportActionBar().getTitle().toString());
        assertFalse(((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_google_maps).isVisible());
        // The detail page's content comes from market 101, the stored favourite.
        assertTrue(page(shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl()).contains("Hafenstraße 12"));
    }

    @Test
    public void pdfLinkOverPlainHttpIsNotLoaded()
    {
        ShopTestSupport.server();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Opened straight from an intent with the brochure URL, without going through
        // MainActivity.
        MarketWebViewActivity activity = open(new Intent().putExtra("marketdetailsurl", UrlManager.SHOP_URL + "/prospekt/101"));
        WebView web = activity.findViewById(R.id.webview);

        // PDFDownload lädt nur über HTTPS (HttpsURLConnection): der lokale http-Server liefert keine Datei
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, UrlManager.SHOP_URL + "/prospekt/101.pdf"));
        // Polls until a dialog exists, then checks it is the missing-PDF message.
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.errorMsgNotFoundPdfFile), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    /** Prospektseite von Markt 101, bereit für Downloads über den HTTPS-Listener; bisher gestartete Activities verworfen. */
    private MarketWebViewActivity openBrochureForDownload() throws Exception
    {
        ShopTestSupport.server();
        ShopTestSupport.prepareDownloads();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        MarketWebViewActivity activity = open(new Intent().putExtra("marketdetailsurl", UrlManager.SHOP_URL + "/prospekt/101"));
        // The empty loop body discards every intent started so far, so later checks see only
        // intents the download starts.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) { }
        return activity;
    }

    /** Der Link "Prospekt als PDF" der Prospektseite. */
    private static String brochurePdfLink() throws Exception
    {
        // (?s) lets .* span line breaks; the pattern keeps only the href of the link whose text
        // begins "Prospekt als PDF", and if nothing matches, replaceAll returns the whole page
        // unchanged.
        return page(UrlManager.SHOP_URL + "/prospekt/101").replaceAll("(?s).*href=\"([^\"]*)\">Prospekt als PDF.*", "$1");
    }

    @Test
    public void brochurePdfIsDownloadedAndOpenedThroughFileProvider() throws Exception
    {
        MarketWebViewActivity activity = openBrochureForDownload();
        WebView web = activity.findViewById(R.id.webview);
        String link = brochurePdfLink();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // peek leaves the intent in the queue for the next line to take.
        ShopTestSupport.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets a FileProvider content URI for Sonstiges/Prospekt_101.pdf, not a file
        // path.
        assertEquals("content://de.dordefen.fileprovider/files/Sonstiges/Prospekt_101.pdf", viewer.getDataString());
        // windows-1252 maps each byte to one character, so the PDF header and the text string can
        // be checked as plain text.
        String pdf = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "Sonstiges/Prospekt_101.pdf").toPath()), Charset.forName("windows-1252"));
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(Prospekt MyTime Markt Oldenburg)"));
        ShopTestSupport.waitFor(() -> web.getVisibility() == View.VISIBLE); // Ladeanzeige wieder weg
    }

    /** Vor Android 13 fragt PDFDownload erst nach dem Speicherzugriff; die Zustimmung holt den Download nach. */
    @Test
    public void beforeAndroid13PdfWaitsForStoragePermission() throws Exception
    {
        // SDK_INT is set to S_V2 (API 32), below Android 13, and the real value is restored in
        // finally so later tests are not affected.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try
        {
            MarketWebViewActivity activity = openBrochureForDownload();
            WebView web = activity.findViewById(R.id.webview);
            String link = brochurePdfLink();

            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            // The last permission request is kept so its code and permissions can be passed back
            // as the result.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            ShopTestSupport.waitFor(() -> web.getVisibility() == View.VISIBLE); // Ladeanzeige weg, kein Download
            // The permission request shows up as a started REQUEST_PERMISSIONS intent, and the
            // following check shows no viewer was started yet.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
            assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

            // verweigert (ohne erneute Nachfrage): Hinweis mit dem Weg in die App-Einstellungen
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(activity.getString(R.string.errorMsgStorageDisabled), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

            // The permission is granted before the result is delivered, so a check of the
            // permission sees it.
            shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            ShopTestSupport.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
            // Granting resumes the held download and ends with the same content URI as without a
            // permission prompt.
            assertEquals("content://de.dordefen.fileprovider/files/Sonstiges/Prospekt_101.pdf", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void marketSearchLinkOnOurMarketPageOpensFinder() throws Exception
    {
        MainActivity main = ShopTestSupport.startApp();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_my_combi, 0);
        // Settling lets the fragment for the drawer item appear before the grid is looked up.
        ShopTestSupport.settle();
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        // Exact 1080×4000 specs and the layout create child views, so getChildAt(1) is not null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        grid.getChildAt(1).performClick(); // "Unser Markt"
        ShopTestSupport.settle();

        WebView web = main.findViewById(R.id.webview_fragment);
        // The loaded URL is fetched to find the link, since the shadow WebView has no page
        // content.
        String html = page(shadowOf(web).getLastLoadedUrl());
        // The href is relative, so SHOP_URL is put in front to form the full link.
        String link = UrlManager.SHOP_URL + html.replaceAll("(?s).*href=\"([^\"]*)\">Marktsuche.*", "$1");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(MarketFinderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
