/*
 * Bundles helpers for Android screens: checks on the device, network and location, permission
 * requests under fixed request codes, keyboard control, styling of views and text, intents for
 * browser and email, and URL handling. The URL handling covers regex lookups, following redirects
 * on a background thread, and serving WebView GET requests through the app's shared OkHttp client.
 * Instances hold no fields, so any instance serves; methods work from their arguments, Preferences
 * (last-use time, access key), UrlManager.SHOP_URL and ServiceGenerator. Results that arrive later
 * or on a click go back through CallbackWithParameter, and the nested ICallback interfaces declare
 * what a host offers to fragments and helpers.
 */
package de.dordefen.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.activity.MainActivity;
import de.dordefen.api.ServiceGenerator;
import de.dordefen.model.Action;
import de.dordefen.model.basket.WarehouseNote;
import de.dordefen.model.product.Product;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hilfsfunktionen für Oberfläche, Gerät, Berechtigungen und URLs sowie die Callback-Schnittstellen,
 * über die Fragmente und Helfer mit der MainActivity sprechen.
 */
public class MyTimeUtility {

    /**
     * Gerätetyp (Cookie "device").
     */
    public static String DEVICE = "";
    /**
     * Kampagne / Händler-ID (Cookie "MerchantID").
     */
    public static String MERCHANT_ID = "";

    /**
     * Request-Codes der Berechtigungsanfragen (siehe onRequestPermissionsResult der Activities).
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * These codes go to ActivityCompat.requestPermissions and come back to
     * onRequestPermissionsResult, so each permission group needs its own distinct value to be told
     * apart there.
     */
    private static final int REQUEST_STORAGE = 2;
    private static final int REQUEST_LOCATION = 3;
    /**
     * Nach so langer Abwesenheit werden die Inhalte beim nächsten Start neu geladen.
     */
    private static final long CONTENT_UPDATE_MS = 30 * 60 * 1000;
    /**
     * Zeitspanne, ab der eine Ortung als veraltet gilt.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * No state is set up, so a fresh instance behaves exactly like any other.
     */
    public MyTimeUtility() {
    }

    /**
     * Schaltet alle Views der Gruppe (und ihrer Untergruppen) an oder aus.
     *
     * @param viewGroup ViewGroup
     * @param enabled   boolean
     */
    public static void setEnabledAllViews(ViewGroup viewGroup, boolean enabled) {
        // A null group is ignored, so callers can pass a view that may not be inflated yet.
        if (viewGroup == null) {
            return;
        }
        // The group itself is switched too, not only its leaves; nested groups get the same
        // treatment in the recursive call, which sets their own state first.
        viewGroup.setEnabled(enabled);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setEnabledAllViews((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /* ##################################[Lebenszyklus]################################## */

    public boolean isActivityValid(Activity activity) {
        // An activity that is finishing or destroyed counts as invalid, so UI work started from
        // async results can be skipped after the screen has gone.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public boolean isContextValid(Context context) {
        // Activities get the lifecycle check; any other non-null context, such as the application
        // context, counts as valid.
        if (context instanceof Activity) {
            return isActivityValid((Activity) context);
        }
        return context != null;
    }

    /**
     * Prüft, ob die App so lange nicht benutzt wurde, dass die Inhalte neu geladen werden sollen.
     */
    public boolean isContentUpdateRequired(Context context) {
        // A stored value of 0 means no use was ever recorded, and then no reload is forced. With
        // 30 minutes = 1,800,000 ms, a last use 31 minutes ago gives 1,860,000 > 1,800,000, so the
        // result is true.
        long lastUsed = Preferences.readFromPreferences(Preferences.LAST_USED_APP, 0L);
        return lastUsed > 0 && System.currentTimeMillis() - lastUsed > CONTENT_UPDATE_MS;
    }

    public void saveLastUsedTime(Context context) {
        // The context argument is not used; the time goes straight into Preferences and is read
        // back by isContentUpdateRequired.
        Preferences.saveToPreferences(Preferences.LAST_USED_APP, System.currentTimeMillis());
    }

    /* ##################################[Gerät]################################## */

    public boolean isDeviceATablet(Context context) {
        // Masking keeps only the size bits; since the size constants rise from small to xlarge,
        // ">= LARGE" counts both large and xlarge screens as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return Bildschirmdiagonale in Zoll
     */
    public double getScreenDiagonal(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give the physical side in inches. For 1080 x 1920 px at
        // 480 dpi, this gives 2.25 and 4.0, and the diagonal is sqrt(5.0625 + 16) ≈ 4.59 inches.
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public String getDeviceType(Context context) {
        return isDeviceATablet(context) ? "tablet" : "smartphone";
    }

    /**
     * @return "kindle" auf Amazon-Geräten (Push über ADM, Amazon Appstore), sonst "android"
     */
    public String getOperatingSystem() {
        // The manufacturer string is compared without regard to case; every other maker gives
        // "android".
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) ? "kindle" : "android";
    }

    public boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public float convertDpToPixel(float dp, Context context) {
        // Scales by densityDpi over the 160 dpi baseline: 16 dp at 480 dpi gives 16 * 480 / 160 =
        // 48.0 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public int convertLongToInt(long value) {
        // Clamps instead of truncating: 3,000,000,000 becomes 2,147,483,647, and values below the
        // int range become Integer.MIN_VALUE.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    /**
     * Prüft, ob die neue Ortung besser ist als die bisher beste.
     *
     * @param location            neue Ortung
     * @param currentBestLocation bisher beste Ortung
     */
    public boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Any fix beats having none; a null new fix never wins against an existing one.
        if (currentBestLocation == null) {
            return true;
        }
        if (location == null) {
            return false;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // A fix more than two minutes newer wins whatever its accuracy, and one more than two
        // minutes older always loses.
        if (timeDelta > TWO_MINUTES) {
            return true;
        } else if (timeDelta < -TWO_MINUTES) {
            return false;
        }

        // Accuracy is a radius in metres, so a smaller value is better; the cast drops the
        // fraction, so a difference of -0.5 m becomes 0.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isNewer = timeDelta > 0;
        // Providers match when both are null or both are equal strings.
        boolean isFromSameProvider = location.getProvider() == null
                ? currentBestLocation.getProvider() == null
                : location.getProvider().equals(currentBestLocation.getProvider());

        // A more accurate fix wins even if slightly older; an equally accurate one wins only if
        // newer.
        if (accuracyDelta < 0) {
            return true;
        } else if (isNewer && accuracyDelta <= 0) {
            return true;
        }
        // A newer but less accurate fix is still taken if it is at most 200 m worse and comes from
        // the same provider. For example, 30 s newer with accuracy 150 m against 50 m gives a
        // delta of 100, so the result is true for the same provider and false otherwise.
        return isNewer && accuracyDelta <= 200 && isFromSameProvider;
    }

    /* ##################################[Berechtigungen]################################## */

    public boolean isPermissionFromUserAllowed(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    public void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    public void requestAccessLocationPermission(Activity activity) {
        // Fine and coarse location are requested together under one code, so one result callback
        // covers both.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    /* ##################################[Tastatur]################################## */

    public void closeKeyboard(Context context) {
        // Without an activity there is no window to take a token from, so the call does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View view = ((Activity) context).getCurrentFocus();
        if (view == null) {
            // When nothing has focus, the decor view still supplies the window token that
            // hideSoftInputFromWindow needs.
            view = ((Activity) context).getWindow().getDecorView();
        }
        closeKeyboard(view);
    }

    public void closeKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void openKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        // Focus has to move to the field first, because the input method attaches to the focused
        // view; SHOW_IMPLICIT lets the system decline showing it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /* ##################################[Oberfläche]################################## */

    /**
     * Fügt der Liste Trennlinien (Listen-Trenner des Themes) hinzu.
     */
    public void addItemDividerDecoration(RecyclerView recyclerView) {
        // Reads the theme's listDivider attribute; the TypedArray is recycled right after the
        // drawable is taken, and a theme without a divider adds no decoration.
        TypedArray typedArray = recyclerView.getContext().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = typedArray.getDrawable(0);
        typedArray.recycle();
        if (divider != null) {
            recyclerView.addItemDecoration(new MyTimeDividerItemDecorator(divider));
        }
    }

    /**
     * Gibt dem runden Button einen runden Umriss (Schatten), solange er aktiv ist.
     */
    public void fixButtonShape(ImageButton button, ButtonType buttonType, boolean enabled) {
        if (button == null) {
            return;
        }
        if (buttonType == ButtonType.BUTTON_NORMAL && enabled) {
            // The oval is computed when the outline is requested, from the view's current size, so
            // it follows later layout changes.
            button.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            button.setClipToOutline(true);
        } else {
            // Disabled buttons, and any other type including null, fall back to the background's
            // outline without clipping.
            button.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            button.setClipToOutline(false);
        }
    }

    /**
     * Hebt den Teiltext im Text der TextView farbig und im Schriftstil hervor.
     */
    public void setDeliveryDateStyle(TextView textView, String highlighted, @ColorRes int color, int typefaceStyle) {
        if (textView == null || highlighted == null || highlighted.isEmpty()) {
            return;
        }
        SpannableString spannable = new SpannableString(textView.getText());
        // Only the first occurrence is styled. In "abcXYZ" with "XYZ", start is 3 and end is 6;
        // text not found leaves the view unchanged.
        int start = spannable.toString().indexOf(highlighted);
        if (start < 0) {
            return;
        }
        int end = start + highlighted.length();
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking on the colour or
        // style.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(typefaceStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Zeigt HTML in der TextView; ein Klick auf einen Link übergibt dessen URL dem Callback.
     */
    public void setTextViewHtml(TextView textView, String html, final CallbackWithParameter<String> callback) {
        // Null HTML shows as empty text, and the legacy mode keeps the older paragraph spacing.
        Spanned spanned = Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // Each URLSpan is swapped for a ClickableSpan over the same range and with the same flags,
        // so links look the same but clicks go to the callback instead of opening the URL
        // directly; the old span is kept in the closure only to read its URL.
        for (final URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (callback != null) {
                        callback.call(span.getURL());
                    }
                }
            }, start, end, flags);
        }
        textView.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Tiefe Kopie des Produkts (über JSON).
     */
    public Product cloneProduct(Product product) {
        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        // The copy is only as complete as what MyTimeJsonUtility writes and reads back for
        // Product.
        return myTimeJsonUtility.deserialize(myTimeJsonUtility.serialize(product), Product.class);
    }

    /* ##################################[Browser, E-Mail, URLs]################################## */

    /**
     * Öffnet die URL im Browser.
     *
     * @return 0 = geöffnet, 1 = keine gültige URL, 2 = keine App für die URL
     */
    public int openBrowser(Context context, String url) {
        // Null or blank input returns 1 before any intent is built; otherwise the trimmed URL is
        // parsed.
        if (context == null || url == null || url.trim().isEmpty()) {
            return 1;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return 2;
        }
        return 0;
    }

    /**
     * Öffnet die E-Mail-App.
     */
    public void openEmailApp(Context context) {
        // The selector intent opens the default email app's main screen instead of a compose
        // window; if no app handles it, the error is only logged.
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Öffnet eine neue E-Mail zu einem mailto-Link.
     */
    public void openEmailApp(Context context, String mailtoUrl) {
        MailTo mailTo = MailTo.parse(mailtoUrl);
        // The plain "mailto:" data with ACTION_SENDTO limits the chooser to email apps, while
        // recipient, subject, body and cc from the parsed link travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return die URL des Intents (Deep Link) oder ""
     */
    public String getUrlFromIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return "";
        }
        return intent.getData().toString();
    }

    /**
     * Prüft, ob der reguläre Ausdruck in der URL vorkommt.
     */
    public boolean compareUrls(String regex, String url) {
        if (regex == null || url == null) {
            return false;
        }
        // find() matches anywhere in the URL, not the whole string, so "/cart" matches a cart
        // address with a query string. The pattern is compiled on every call, and a malformed
        // regex throws PatternSyntaxException.
        return Pattern.compile(regex).matcher(url).find();
    }

    /**
     * @return die zehnstellige Artikelnummer einer Produkt-URL ("…_0123456789.html") oder ""
     */
    public String findProductSku(String url) {
        if (url == null) {
            return "";
        }
        // Takes the first run of exactly ten digits between "_" and ".html". For
        // "kaffee_1234567890.html?ref=a" the result is "1234567890"; nine digits give "".
        Matcher matcher = Pattern.compile("_([0-9]{10})\\.html").matcher(url);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Folgt den Weiterleitungen der URL im Hintergrund und übergibt dem Callback (im UI-Thread)
     * die Ziel-URL, oder null, wenn sie nicht aufgelöst werden konnte.
     */
    public void resolveUrl(final String url, final CallbackWithParameter<String> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs on a new thread because execute() blocks; a new OkHttpClient is built per call,
        // independent of the app's shared client.
        new Thread(() -> {
            String resolved = null;
            try {
                OkHttpClient client = new OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build();
                // A HEAD request avoids downloading the body. After OkHttp follows the redirects,
                // response.request() is the last request made, so its URL is the final target;
                // try-with-resources closes the response.
                try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
                    resolved = response.request().url().toString();
                }
            } catch (IOException | IllegalArgumentException e) {
                resolved = null;
            }
            final String result = resolved;
            // The result is posted to the main looper, so the callback may touch views; the
            // callback must not be null.
            handler.post(() -> callback.call(result));
        }).start();
    }

    /**
     * Lädt eine Anfrage der WebView über den HTTP-Client der App (mit dessen Zertifikaten und Cookies).
     *
     * @return die Antwort, oder null, damit die WebView selbst lädt
     */
    public WebResourceResponse handleIntercept(WebResourceRequest request) {
        // Only GET is handled, because WebResourceRequest does not expose a request body; any
        // other method, or null, lets the WebView load on its own.
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        try {
            Request.Builder builder = new Request.Builder().url(request.getUrl().toString());
            // Copies the WebView's headers onto the OkHttp request; header() replaces any earlier
            // value with the same name.
            for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // Runs synchronously on the thread that calls it, through the shared client from
            // ServiceGenerator.
            Response response = ServiceGenerator.getOkHttpClient().newCall(builder.build()).execute();
            MediaType mediaType = response.body() == null ? null : response.body().contentType();
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                // response.header(name) gives the last value for a name, so repeated headers
                // collapse to one entry.
                headers.put(name, response.header(name));
            }
            // WebResourceResponse rejects an empty reason phrase, which happens for example with
            // HTTP/2 responses, so "OK" is put in its place.
            String reason = response.message().isEmpty() ? "OK" : response.message();
            // The MIME type is rebuilt as type/subtype without parameters, defaulting to text/html
            // and UTF-8. The body stream is handed to the WebView, which reads it.
            return new WebResourceResponse(
                    mediaType == null ? "text/html" : mediaType.type() + "/" + mediaType.subtype(),
                    mediaType == null || mediaType.charset() == null ? "UTF-8" : mediaType.charset().name(),
                    response.code(), reason, headers,
                    response.body() == null ? null : response.body().byteStream());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Hostnamenprüfung der Testsysteme: der Host des Shops wird angenommen, sonst gilt die Standardprüfung.
     */
    public HostnameVerifier createHostnameVerifier() {
        // The shop host is worked out once, when the verifier is created; a host equal to it,
        // ignoring case, is accepted, and any other host goes to the platform's default verifier.
        final String shopHost = URI.create(UrlManager.SHOP_URL).getHost();
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return (hostname, session) -> hostname.equalsIgnoreCase(shopHost) || defaultVerifier.verify(hostname, session);
    }

    /**
     * @return der AccessKey des Kunden für Warenkorb-Anfragen
     */
    public String getAccessKey() {
        // Returns "" when no key has been stored.
        return Preferences.readFromPreferences(Preferences.ACCESSKEY, "");
    }

    /* ##################################[Typen und Callback Interfaces]################################## */

    public enum ButtonType {
        /**
         * fixButtonShape rounds only this constant; other values and null get the background
         * outline.
         */
        BUTTON_NORMAL
    }

    /**
     * Used with String for the link URL in setTextViewHtml and the resolved URL in resolveUrl.
     */
    public interface CallbackWithParameter<T> {
        void call(T parameter);
    }

    /**
     * Navigation and update operations that the host screen offers to fragments and helpers.
     */
    public interface ICallbackActivity {
        void backPressed();

        void checkForUpdates();

        void executeActions(Action[] actions);

        void openBasketFragment();

        void openMarketFinder();

        void openMultiProductSearchFragment();

        void openProductDetail(String productSKU);

        void setBackPressedForWebView(WebView webView);

        void updateActiveFragment();

        void updateDrawerAndAppBar();
    }

    /**
     * Dialog operations offered by the host. The postal-code dialog comes with and without an
     * input callback, and the shifted-delivery dialog reports through
     * MainActivity.CallbackWarehouse.
     */
    public interface ICallbackDialog {
        void openDialog(String message);

        void openDialog(@StringRes int message);

        void openGuestFavoriteDialog();

        void openSiginFavoriteDialog();

        void openPostalCodeDialog();

        void openPostalCodeDialog(@Nullable MaterialDialog.InputCallback inputCallback);

        void openShiftedDeliveryDateDialog(WarehouseNote note, MainActivity.CallbackWarehouse callback);
    }

    /**
     * Snackbar variants: plain text, a string resource, a quantity for a plural resource, or a
     * resource with a button and its click listener.
     */
    public interface ICallbackSnackbar {
        void openSnackbar(View view, String message, int duration);

        void openSnackbar(View view, @StringRes int message, int duration);

        void openSnackbar(View view, @StringRes int messageResource, int quantity, int duration);

        void openSnackbar(View view, @StringRes int message, int duration, String buttonText, View.OnClickListener onSnackBarClickListner);
    }

    /**
     * Lets a helper ask the host to fetch and save the loyalty-points catalog id.
     */
    public interface ICallbackLoyaltyPoints {
        void fetchAndSaveLoyaltyPointsCatalogId();
    }
}
