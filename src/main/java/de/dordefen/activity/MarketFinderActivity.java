/*
 * Shows markets on a map as clustered markers and lets the user open one in a bottom sheet, search
 * markets by name, street or postal code, and keep one market as a favourite stored in preferences
 * as JSON. onCreate wires the views and starts two independent asynchronous loads: the market
 * fetch and the map. Whichever finishes second builds the clusters, because onMapReady builds them
 * only once marketList is filled and the fetch callback builds them only once googleMap is set.
 * Marker clicks and search results go through insertMarketInBottomSheet, which records the
 * selected market that the detail button, brochure button and favourite switch then act on.
 * Network location updates are requested in onStart and removed in onPause, and the latest fix is
 * kept in userLocationCurrent under a lock.
 */
package de.dordefen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.Analytics;
import de.dordefen.helper.MarketManager;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.RatingManager;
import de.dordefen.helper.UrlManager;
import de.dordefen.model.Market;

import java.util.ArrayList;

/**
 * The activity is its own listener for map readiness, marker and map clicks, the favourite switch,
 * permission results and the toolbar's search callbacks, so all of them share the fields below.
 */
public class MarketFinderActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        CompoundButton.OnCheckedChangeListener, ActivityCompat.OnRequestPermissionsResultCallback, MyTimeToolbarManager.ICallbackSearch {

    /**
     * Extra keys put on intents that start MarketWebViewActivity from openMarketDetailWebsite and
     * openBrochureWebsite: page title, URL, and a boolean for menu icons.
     */
    public static final String INTENT_KEY_TITLE = "activitytitle";
    public static final String INTENT_KEY_URL = "marketdetailsurl";
    public static final String INTENT_KEY_MENU_ICONS = "menuicons";

    private final String TAG = getClass().getName();
    /**
     * Guards userLocationCurrent, which setUserLocation writes from the location listener and
     * getUserLocation reads and may replace.
     */
    private final Object LOCK_USER_LOCATION = new Object();
    private MyTimeProgressBar progressBar;
    private GoogleMap googleMap;
    private ClusterManager<Market> clusterManager;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Latest known position, set by the listener or by a last known network location that
     * isBetterLocation prefers; null until one of them supplies a value.
     */
    private Location userLocationCurrent;
    /**
     * Starts empty and is replaced by the manager's list when the fetch succeeds. Search, marker
     * lookup, clustering and the brochure dialog all read it, so they find nothing before then.
     */
    private ArrayList<Market> marketList = new ArrayList<>();
    private MyTimeJsonUtility myTimeJsonUtility;
    private MyTimeToolbarManager myTimeToolbarManager;
    private MyTimeUtility myTimeUtility;
    private Typeface typeface = null;

    /**
     * Draws each single market marker with the combi icon and copies the market's title and
     * snippet onto it. onMarkerClick later looks up the market by comparing this marker title with
     * market names.
     */
    private static class CombiIconRenderer extends DefaultClusterRenderer<Market> {

        private CombiIconRenderer(Context context, GoogleMap map, ClusterManager<Market> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Market market, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_combi));
            markerOptions.snippet(market.getSnippet());
            markerOptions.title(market.getTitle());
            super.onBeforeClusterItemRendered(market, markerOptions);
        }
    }

    /**
     * Camera target and zoom level used for the overview of all markets, both on map load and
     * before clustering.
     */
    private static final LatLng COORDINATE_CENTER_ALL_MARKETS = new LatLng(52.7243498, 8.4305209);
    private static final float ZOOM_CENTER_ALL_MARKETS = 7.0f;
    /**
     * Zoom level used when the camera jumps to the user's position or to one market.
     */
    private static final float ZOOM_DEPTH_STREETS = 15.0f;
    /**
     * Replaces the leading 0 of a market phone number in insertMarketInBottomSheet.
     */
    private static final String COUNTRY_CODE = "+49";

    // Bottom Sheet Elemente
    private BottomSheetBehavior behavior;
    /**
     * Its measured height becomes the map's bottom padding while the sheet is expanded.
     */
    private View bottomSheet;
    private TextView tvTitle, tvOpeningHours, tvAddress, tvPhone, tvOpeningHoursServeBar;
    private Button btnMarketDetails, btnMarketBrochure;
    private ImageButton ibClose;
    private ImageView ivMarket;
    private SwitchCompat scFavorMarket;
    /**
     * Arguments for moveGoogleUi: DOWN removes the bottom map padding, UP sets it to the sheet
     * height.
     */
    private final int MOVE_TYPE_DOWN = 0;
    private final int MOVE_TYPE_UP = 1;
    /**
     * Market last written into the bottom sheet. It is null until the first one is shown, and it
     * is what the detail button, the brochure button and the favourite switch act on.
     */
    private Market selectedMarket;

    /**
     * Minimum time in milliseconds and minimum distance in metres between network location
     * updates, as passed to requestLocationUpdates.
     */
    private final long UPDATE_INTERVAL_TIME = 5000;
    private final long UPDATE_INTERVAL_DISTANCE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_finder);

        // The helpers must exist before the toolbar is built and before onStart checks permissions
        // with myTimeUtility.
        myTimeJsonUtility = new MyTimeJsonUtility();
        myTimeUtility = new MyTimeUtility();
        myTimeToolbarManager = new MyTimeToolbarManager();

        // Bei aktiver SystemUiVisibilty im BottomSheet-Bereich
        // keine Statusbar und Toolbar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Hides the status bar while the layout is stretched to full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Toolbar erstellen
        myTimeToolbarManager.createMarketFinderToolbar(this);

        //Bottom Sheet Elemente suchen.
        tvTitle = findViewById(R.id.textView_title);
        // All bottom sheet views are looked up here, before setUpBottomSheet and before onMapReady
        // runs setUpListener, which only attaches listeners when these views were found.
        ibClose = findViewById(R.id.imageButton_close);
        ivMarket = findViewById(R.id.imageView_company);
        btnMarketDetails = findViewById(R.id.button_market_details);
        btnMarketBrochure = findViewById(R.id.button_brochure);
        tvOpeningHours = findViewById(R.id.textView_opening_hours);
        tvOpeningHoursServeBar = findViewById(R.id.textView_opening_hours_serve_bar);
        tvAddress = findViewById(R.id.textView_address);
        tvPhone = findViewById(R.id.textView_phone);
        scFavorMarket = findViewById(R.id.switch_favor_market);
        progressBar = findViewById(R.id.progressBar);

        // Leaves the sheet hidden until a market is chosen.
        setUpBottomSheet();
        scFavorMarket.setTypeface(typeface);

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, once the map is available.
        supportMapFragment.getMapAsync(this);

        // Daten von API holen
        MarketManager.getInstance().fetchMarkets(callbackFetchMarkets);
        // The progress bar stays visible until the fetch callback reports success or failure.
        showProgressBar(true);

        // Kundenhilfsdialog nur öffnen, falls
        // kein FavorMarket gespeichert ist.
        if (!isFavorMarketSelected()) {
            // With no usable favourite stored, a dialog offers to open the toolbar search view.
            openDialogForCustomerHelp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Suche in der Activity ausfuehren,
        // da hier die Markets vorliegen.
        handleIntent(intent);
    }

    /**
     * Only ACTION_SEARCH intents are handled. The first result in marketList order is shown as if
     * its suggestion had been tapped. Queries of two or fewer characters give no results, so
     * nothing is selected, but the search view is closed in either case.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            ArrayList<Market> result = searchMarket(intent.getStringExtra(SearchManager.QUERY));

            // Skips a first result whose name is empty, because suggestionItemClick looks markets
            // up by name.
            if (!result.isEmpty() && !result.get(0).getName().isEmpty()) {
                suggestionItemClick(result.get(0).getName());
            }
            myTimeToolbarManager.closeSearchView(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar manager fills the menu; returning true makes it visible.
        myTimeToolbarManager.createMarketFinderToolbarMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ueber Menueitem
        if (item.getItemId() == R.id.action_my_location) {
            // My-location action. Without fine and coarse permission it asks for permission. If
            // the network provider is on, it shows the own-location dot and moves the camera
            // there. If only GPS is on, it shows the wrong-provider dialog; if neither is on, it
            // shows the missing-provider dialog.
            if (!myTimeUtility.isPermissionFromUserAllowed(MarketFinderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !myTimeUtility.isPermissionFromUserAllowed(MarketFinderActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                myTimeUtility.requestAccessLocationPermission(MarketFinderActivity.this);
            }
            // Netzwerkstandort ist verfuegbar
            else if (getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                disabledGoogleMapsLocationButton();
                jumpToUsersLocation();
            }
            // Nur GPS ist aktiviert
            else if (getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                openDialogWrongProvider();
            } else {
                openDialogMissingProvider();
            }
            // The sheet is hidden in every branch so the map padding is reset before the camera
            // moves.
            bottomSheetHidden();
        }
        // FavorMarket in der BottomSheet darstellen und auch zum Standort verschieben
        else if (item.getItemId() == R.id.action_favor_market) {
            // insertMarketInBottomSheet and jumpToFavorMarket both do nothing without a favourite,
            // so in that case only the snackbar hint appears and the sheet stays hidden.
            MarketFinderActivity.this.insertMarketInBottomSheet(getFavorMarket());
            jumpToFavorMarket();

            if (MarketFinderActivity.this.isFavorMarketSelected()) {
                bottomSheetShow();
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.hintFavorMarket), Snackbar.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Location-Service aufsetzen
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Every fix is stored as it arrives. getUserLocation compares it with the last
                // known network location later.
                MarketFinderActivity.this.setUserLocation(location);
            }

            @Override
            public void onProviderEnabled(String provider) {
                if (MyTimeApplication.isDevMode) {
                    Log.i(TAG, "onProviderEnabled() -> " + provider);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                if (MyTimeApplication.isDevMode) {
                    Log.i(TAG, "onProviderDisabled() -> " + provider);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        // Ohne Standortberechtigung nur einmalig danach fragen,
        // ansonsten Standortupdates anfordern.
        if (!myTimeUtility.isPermissionFromUserAllowed(MarketFinderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !myTimeUtility.isPermissionFromUserAllowed(MarketFinderActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            // The permission prompt appears only on the first start without permission. The flag
            // is set after the first check whatever the user answered, so later starts stay
            // silent; the menu action can still ask.
            if (!Preferences.readFromPreferences(Preferences.ASKED_MY_LOCATION, false)) {
                myTimeUtility.requestAccessLocationPermission(MarketFinderActivity.this);
            }
            Preferences.saveToPreferences(Preferences.ASKED_MY_LOCATION, true);
        } else {
            // Reached with either location permission. The location dot itself needs fine
            // permission and a loaded map, which disabledGoogleMapsLocationButton checks.
            disabledGoogleMapsLocationButton();
            // Only the network provider is used, matching the provider check in the menu action.
            getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL_TIME, UPDATE_INTERVAL_DISTANCE, locationListener);
        }
        Analytics.getInstance().trackScreen(this, MyTimeApplication.SCREENBrochureMarketSearch);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (locationListener != null) {
            // Stops location updates while the activity is paused, so the listener does not keep
            // receiving fixes in the background.
            getLocationManager().removeUpdates(locationListener);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map arrives asynchronously after onCreate, so every method that uses googleMap
        // checks it for null.
        this.googleMap = googleMap;

        hiddenPlaces();
        // Button listeners are attached here, not in onCreate, so every sheet action becomes
        // available only once the map exists.
        setUpListener();
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        disabledGoogleMapsLocationButton();
        disabledInfoWindow();
        // Starts on the all-markets overview; setUpClusterer moves there again after the markets
        // load.
        moveToCombiArea();

        // Maerkte schon geladen: Cluster jetzt aufstellen
        if (!marketList.isEmpty()) {
            setUpClusterer();
        }
    }

    // Eigenen Standort auf der Karte anzeigen, aber den
    // Standortbutton von Google ausblenden. Setzt voraus,
    // dass ACCESS_FINE_LOCATION erteilt wurde.
    private void disabledGoogleMapsLocationButton() {
        // Nur nachschauen, ob man den Standort abrufen darf
        if (googleMap != null && myTimeUtility.isPermissionFromUserAllowed(MarketFinderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Shows the own-location dot but hides Google's location button; the toolbar's
            // my-location action takes its place.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    // Standard Google Infowindow nicht anzeigen
    private void disabledInfoWindow() {
        if (googleMap == null)
            return;

        // Both methods return an empty layout inflated against blanklinearlayout without attaching
        // it, so tapping a marker shows no visible Google info window. Market details appear in
        // the bottom sheet instead.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                ViewGroup v = findViewById(R.id.blanklinearlayout);
                return getLayoutInflater().inflate(R.layout.blanklayout, v, false);
            }

            @Override
            public View getInfoContents(Marker marker) {
                ViewGroup v = findViewById(R.id.blanklinearlayout);
                return getLayoutInflater().inflate(R.layout.blanklayout, v, false);
            }
        });
    }

    // Versteckt alles was nicht benoetigt wird.
    private void hiddenPlaces() {
        if (googleMap == null)
            return;

        try {
            // setMapStyle returns false when the style JSON cannot be parsed, and loading a
            // missing raw resource throws NotFoundException. A parse failure is always logged,
            // while a missing file is logged only in dev mode.
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));

            if (!success) {
                Log.e(TAG, "Json-Datei laesst sich nicht parsen!");
            }
        } catch (Resources.NotFoundException e) {
            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, "Konnte Datei \"style_json.json\" nicht finden! Fehler: ", e);
            }
        }
    }

    // Kamera zum Combi-Gebiet bewegen
    private void moveToCombiArea() {
        if (googleMap == null)
            return;

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(COORDINATE_CENTER_ALL_MARKETS, ZOOM_CENTER_ALL_MARKETS);
        // moveCamera jumps without animation, unlike the animateCamera calls used for the user's
        // position and single markets.
        googleMap.moveCamera(cameraUpdate);
    }

    // Cluster von Markern setzen
    private void setUpClusterer() {
        // Called from onMapReady and from the fetch success callback. The guard makes the early
        // call a no-op when the fetch finishes before the map.
        if (googleMap == null)
            return;

        // Auf das Gebiet aller Maerkte
        // verschieben.
        moveToCombiArea();

        // Cluster aufstellen
        clusterManager = new ClusterManager<>(this, googleMap);
        // Registering the manager as camera-idle listener lets it re-cluster after every pan or
        // zoom.
        googleMap.setOnCameraIdleListener(clusterManager);

        for (int i = 0; i < marketList.size(); i++) {
            clusterManager.addItem(marketList.get(i));
        }
        // The renderer is set before cluster() so the first drawing already uses the combi icon.
        clusterManager.setRenderer(new CombiIconRenderer(this, googleMap, clusterManager));
        clusterManager.cluster();
    }

    // BottomSheet setzen
    private void setUpBottomSheet() {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.main_content);
        bottomSheet = coordinatorLayout.findViewById(R.id.bottom_sheet);
        // setHideable(true) is required for the sheet to reach STATE_HIDDEN, which the next line
        // sets.
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The empty click listener makes the sheet clickable, so taps on it are consumed instead
        // of reaching the map beneath, where onMapClick would hide it.
        bottomSheet.setOnClickListener(view -> {
        });
    }

    private void setUpListener() {
        // Listeners attach only when these views were found; scFavorMarket is not part of this
        // check.
        if (btnMarketDetails != null && btnMarketBrochure != null && ibClose != null && ivMarket != null) {
            // openMarketDetailWebsite returns without action for a null selected market or an
            // empty detail URL.
            btnMarketDetails.setOnClickListener(view -> openMarketDetailWebsite(MarketFinderActivity.this, getSelectedMarket()));
            // A missing favourite or selection is passed as an empty string. When both are missing
            // the names match, so openDialogBrochure goes straight to openBrochureWebsite with a
            // null market, which returns at once.
            btnMarketBrochure.setOnClickListener(view -> openDialogBrochure(getFavorMarket() != null ? getFavorMarket().getName() : "",
                    getSelectedMarket() != null ? getSelectedMarket().getName() : ""));
            ibClose.setOnClickListener(view -> bottomSheetHidden());
            // Tapping the market image behaves exactly like the details button.
            ivMarket.setOnClickListener(view -> btnMarketDetails.performClick());
            // setCheckedSwitchCompat detaches this listener during programmatic changes, so
            // onCheckedChanged only runs for user toggles.
            scFavorMarket.setOnCheckedChangeListener(this);
        }
    }

    // Ausgewaehlten Markt als FavorMarket speichern
    // oder den FavorMarket aus den Präferenzen entfernen.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the switch stores the selected market as favourite; setFavorMarket ignores
        // null. Unchecking removes the stored favourite, whichever market it was.
        if (isChecked) {
            setFavorMarket(getSelectedMarket());

            String marketName = (getSelectedMarket() != null ? getSelectedMarket().getName() : null);
            // The event is tracked even when no market is selected; the name is then null.
            Analytics.getInstance().trackEvent(this, MyTimeApplication.EVENTBrochureFavorMarket, marketName);
        } else {
            Preferences.removeFromPreferences(Preferences.FAVOR_MARKET);
        }
    }


    // Ein Marker wurde angeklickt
    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker without a title hides the sheet instead of opening it.
        if (marker.getTitle() != null) {

            // Market wird gesucht
            Market market = getMarket(marker.getTitle());
            if (market == null) {
                if (MyTimeApplication.isDevMode) {
                    Log.e(TAG, "Kein Markt mit \"" + marker.getTitle() + "\"gefunden!");
                }
                // Returning false keeps the map's default marker handling, which centres the
                // marker and opens its blank info window.
                return false;
            }
            // Marketdaten der Bottom-Sheet verpassen
            // und die BottomSheet zeigen
            insertMarketInBottomSheet(market);
            bottomSheetShow();
        } else {
            bottomSheetHidden();
        }
        return false;
    }

    // BottomSheet verstecken bei jedem Click
    // auf der Map
    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on the map itself closes the sheet and resets the padding.
        bottomSheetHidden();
    }

    // Ergebnis der Standortberechtigung auswerten
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Zuhoeren auf RequestCode
        switch (requestCode) {
            // Only request code 3 is handled; any other code is just logged in dev mode.
            case 3:

                // Standort erlaubt, dann auch Anzeige
                // des Handy-Standorts.
                if (grantResults.length > 0 && googleMap != null
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // With permission granted and the map loaded, the dot is shown, network
                    // updates are started with the same limits as in onStart, and the camera moves
                    // to the user.
                    disabledGoogleMapsLocationButton();
                    getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL_TIME, UPDATE_INTERVAL_DISTANCE, locationListener);
                    jumpToUsersLocation();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(MarketFinderActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Einstellungen öffnen, wo man den Standort wieder erlauben kann.
                    new MaterialDialog.Builder(MarketFinderActivity.this)
                            .typeface(typeface, typeface)
                            .content(getString(R.string.errorMsgAccessFineLocationDisabled))
                            .positiveText(getString(R.string.button_settings))
                            .negativeText(getString(R.string.button_cancel))
                            .onPositive((dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                // NEW_TASK lets the settings screen open as its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MarketFinderActivity.this.startActivity(intent);
                            })
                            .show();
                    if (MyTimeApplication.isDevMode) {
                        Log.e(TAG, "Zugriff auf dem Standort wurde vom User verweigert!");
                    }
                }
                break;
            default:
                if (MyTimeApplication.isDevMode) {
                    Log.e(TAG, "Standort konnte nicht bestimmt werden, unbekannter requestCode: " + requestCode);
                }
        }
    }

    // Anzeigen des ProgressBars
    private void showProgressBar(boolean show) {
        if (progressBar == null)
            return;

        // GONE rather than INVISIBLE, so the bar takes no layout space once loading ends.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // BottomSheet verstecken und zugehoerige
    // GoogleMaps-UI verschieben
    private void bottomSheetHidden() {
        // Acts only when both the behaviour and the map exist. Only an expanded sheet changes
        // state, but the padding reset is posted in any case.
        if (behavior != null && googleMap != null) {
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            moveGoogleUi(MOVE_TYPE_DOWN);
        }
    }

    private void bottomSheetShow() {
        if (behavior != null && googleMap != null) {
            // Only a hidden sheet is expanded; other states such as collapsed are left as they
            // are, while the padding is set anyway.
            if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            moveGoogleUi(MOVE_TYPE_UP);
        }
    }

    // Sucht den Marker
    private Market getMarket(String name) {
        // Linear scan that returns the first market whose name equals the given one exactly, or
        // null for a null or empty name or when no market matches.
        Market market = null;

        if (name == null || name.isEmpty())
            return market;

        for (Market m : marketList) {
            if (m.getName().equals(name)) {
                market = m;
                break;
            }
        }
        return market;
    }

    /**
     * Fetches the system service on first use and caches it. synchronized keeps concurrent callers
     * from fetching it twice.
     */
    synchronized private LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * Reads the last known network location and keeps it only when isBetterLocation prefers it to
     * the stored one. It returns the stored value, which stays null until a fix is known. Its one
     * caller, jumpToUsersLocation, checks location permission first.
     */
    private Location getUserLocation() {
        synchronized (LOCK_USER_LOCATION) {
            Location lastTmpLocation = null;

            // Aktuell das Netzwerk
            if (getLocationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                lastTmpLocation = getLocationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (lastTmpLocation != null && myTimeUtility != null) {
                if (myTimeUtility.isBetterLocation(lastTmpLocation, userLocationCurrent))
                    userLocationCurrent = lastTmpLocation;
            }
            return userLocationCurrent;
        }
    }

    // FavorMarket aus Präferenzen holen
    public static Market getFavorMarket() {
        String jsonString = Preferences.readFromPreferences(Preferences.FAVOR_MARKET, "");
        Market market = null;

        // FavorMarket vergeben
        if (!jsonString.isEmpty()) {
            try {
                market = new MyTimeJsonUtility().deserialize(JsonParser.parseString(jsonString).getAsJsonObject(), Market.class);
            } catch (Exception e) {
                if (MyTimeApplication.isDevMode) {
                    e.printStackTrace();
                }
            }
        }
        return market;
    }

    // FavorMarket in den Präferenzen speichern
    public void setFavorMarket(Market market) {
        if (market == null)
            return;

        JsonElement jsonElement = myTimeJsonUtility.serialize(market);

        // Nur schreiben,
        // falls der String nicht leer ist
        if (jsonElement != null && !jsonElement.toString().isEmpty())
            Preferences.saveToPreferences(Preferences.FAVOR_MARKET, jsonElement.toString());
    }

    // Ausgewaehlten Markt holen
    public Market getSelectedMarket() {
        return selectedMarket;
    }

    /**
     * Either location permission is enough here. Nothing happens while no location is known or the
     * map is not ready.
     */
    private void jumpToUsersLocation() {
        // Nur mit Standortberechtigung zum
        // Standort des Users springen.
        if (myTimeUtility.isPermissionFromUserAllowed(MarketFinderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                || myTimeUtility.isPermissionFromUserAllowed(MarketFinderActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            Location userLocation = getUserLocation();
            if (userLocation != null && googleMap != null) {
                LatLng latLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_DEPTH_STREETS);
                googleMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * isFavorMarketSelected also rejects a stored favourite with an empty name, which jumpToMarket
     * alone would accept.
     */
    private void jumpToFavorMarket() {
        if (!isFavorMarketSelected())
            return;

        jumpToMarket(getFavorMarket());
    }

    private void jumpToMarket(Market market) {
        if (market != null && googleMap != null) {
            // The camera animates to the market's stored coordinates at street zoom.
            LatLng latLng = new LatLng(market.getGeometric().getLatitude(), market.getGeometric().getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_DEPTH_STREETS);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    // Marketdaten in BottomSheet-Objekte schreiben
    private void insertMarketInBottomSheet(Market market) {
        if (market == null)
            return;

        setSelectedMarket(market);

        try {
            // The image path is appended to SHOP_URL. A failed load shows photo_default, and
            // DiskCacheStrategy.ALL caches both the source and the resized image.
            Glide.with(this)
                    .load(UrlManager.SHOP_URL + market.getImage())
                    .error(R.drawable.photo_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivMarket);

            // HTML der abweichenden Oeffnungszeiten umwandeln,
            // unter Nougat ohne Flags.
            Spanned oh;
            // The flagged fromHtml overload exists from API 24 (N). Older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                oh = Html.fromHtml(market.getDifferentOpeningHours(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
            } else {
                oh = Html.fromHtml(market.getDifferentOpeningHours());
            }
            tvTitle.setText(market.getTitle());
            tvOpeningHours.setText(market.convertHourMapToString());
            tvOpeningHoursServeBar.setText(oh);
            // Street, postal code and city fill the address placeholder in that order.
            tvAddress.setText(String.format(getString(R.string.placeholderGoogleMapsAddress), market.getStreet(), market.getZip(), market.getCity()));
            // A number starting with 0 is shown with the country prefix instead. For example,
            // "012345" is formatted from "+49" and "12345" through placeholderTwoParameters; any
            // other number, including an empty one, is shown unchanged.
            if (!market.getPhone().isEmpty() && market.getPhone().charAt(0) == '0') {
                tvPhone.setText(String.format(getString(R.string.placeholderTwoParameters), COUNTRY_CODE, market.getPhone().substring(1)));
            } else {
                tvPhone.setText(market.getPhone());
            }

            // The details and brochure buttons are hidden when the market has no detail URL or no
            // brochure URL.
            if (market.getUrl().isEmpty())
                btnMarketDetails.setVisibility(View.GONE);
            else
                btnMarketDetails.setVisibility(View.VISIBLE);

            if (market.getBrochureUrl().isEmpty())
                btnMarketBrochure.setVisibility(View.GONE);
            else
                btnMarketBrochure.setVisibility(View.VISIBLE);

            Market favorMarket = getFavorMarket();

            // Schaltzustand an Auswahl anpassen
            if (favorMarket != null && getSelectedMarket() != null) {
                setCheckedSwitchCompat(isFavorMarketSelected() && getSelectedMarket().getName().equals(favorMarket.getName()));
            } else {
                setCheckedSwitchCompat(false);
            }
        } catch (Exception e) {
            if (MyTimeApplication.isDevMode) {
                e.printStackTrace();
            }
        }
    }

    private boolean isFavorMarketSelected() {
        Market market = getFavorMarket();
        // A stored favourite counts only when its name is non-empty.
        return market != null && !market.getName().isEmpty();
    }

    /**
     * True only for the expanded state; back presses in any other state leave the activity.
     */
    private boolean isbottomSheetShow() {
        return behavior != null && googleMap != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    // Code der nach 100ms in die UiThread geschickt wird
    // und das Padding der Karte an die BottomSheet anpasst.
    private void moveGoogleUi(int type) {
        // A type other than the two constants changes nothing. The delayed task reads googleMap
        // and the sheet height when it runs, not when it is posted.
        if (bottomSheet == null || googleMap == null)
            return;

        this.bottomSheet.postDelayed(() -> {
            if (type == MOVE_TYPE_UP) {
                // With padding equal to the sheet height, the map's controls and camera centre sit
                // above the expanded sheet.
                googleMap.setPadding(0, 0, 0, MarketFinderActivity.this.bottomSheet.getHeight());
            } else if (type == MOVE_TYPE_DOWN) {
                googleMap.setPadding(0, 0, 0, 0);
            }
        }, 100);
    }

    // Standort-Provider nicht aktiviert
    private void openDialogMissingProvider() {
        // The positive button opens the system location source settings so a provider can be
        // switched on.
        new MaterialDialog.Builder(this)
                .typeface(typeface, typeface)
                .content(R.string.errorMsgProviderDisabled)
                .positiveText(R.string.button_location)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .show();
    }

    // Dialog öffnen, damit der User
    // nach einem Markt sucht.
    private void openDialogForCustomerHelp() {
        // The positive button opens the toolbar's search view; there is no negative button.
        new MaterialDialog.Builder(this)
                        .typeface(typeface, typeface)
                        .content(getString(R.string.dialogTextBrochure))
                        .positiveText(getString(R.string.button_search_market))
                        .onPositive((dialog1, which) -> myTimeToolbarManager.openSearchView()).show();
    }

    // Standort-Provider nicht aktiviert genug
    private void openDialogWrongProvider() {
        // Shown when only GPS is on, since this screen reads location from the network provider.
        new MaterialDialog.Builder(this)
                .typeface(typeface, typeface)
                .content(R.string.errorMsgWrongProviderDisabled)
                .positiveText(R.string.button_location)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .show();
    }

    /**
     * When the favourite and the selected name match, the brochure opens directly. Otherwise, for
     * example favourite "A" and selected "B", a dialog asks whether to make "B" the favourite. Yes
     * stores the first market named "B" from marketList, checks the switch silently and opens the
     * brochure; No only opens it. Every branch opens the brochure of getSelectedMarket(), the
     * market in the sheet.
     */
    private void openDialogBrochure(String favorMarketName, final String selectedMarketName) {
        if (favorMarketName.equals(selectedMarketName)) {
            openBrochureWebsite(this, getSelectedMarket(), false);
        } else {
            new MaterialDialog.Builder(this)
                    .typeface(typeface, typeface)
                    .content(getString(R.string.dialogTextBrochureAllow, selectedMarketName))
                    .positiveText(getString(R.string.button_yes_always_open))
                    .negativeText(getString(R.string.button_no_only_open))
                    .onPositive((dialog1, which) -> {
                        for (Market market1 : marketList) {
                            if (market1.getName().equals(selectedMarketName)) {
                                JsonElement marketJson = myTimeJsonUtility.serialize(market1);

                                if (marketJson != null) {
                                    // Writes the JSON directly instead of calling setFavorMarket,
                                    // so the favourite is saved even when no market is selected.
                                    Preferences.saveToPreferences(Preferences.FAVOR_MARKET, marketJson.toString());
                                }
                                break;
                            }
                        }
                        setCheckedSwitchCompat(true);
                        openBrochureWebsite(MarketFinderActivity.this, getSelectedMarket(), false);

                        Analytics.getInstance().trackEvent(MarketFinderActivity.this, MyTimeApplication.EVENTBrochureFavorMarket, selectedMarketName);
                    })
                    .onNegative((dialog1, which) -> openBrochureWebsite(MarketFinderActivity.this, getSelectedMarket(), false))
                    .show();
        }
    }

    // Detailseite der Marktseite öffnen
    public static void openMarketDetailWebsite(Activity activity, Market market) {
        if (activity == null || market == null || market.getUrl().isEmpty())
            return;

        String marketDetailsUrl = UrlManager.SHOP_URL + market.getUrl();
        Intent intent = new Intent(activity, MarketWebViewActivity.class);
        intent.putExtra(INTENT_KEY_URL, marketDetailsUrl);
        intent.putExtra(INTENT_KEY_TITLE, activity.getString(R.string.googlemaps_favor_market_details));
        intent.putExtra(INTENT_KEY_MENU_ICONS, false);
        activity.startActivity(intent);

        // Tracken, dass man die Detailseite geöffnet hat
        Analytics.getInstance().trackScreen(activity, MyTimeApplication.SCREENBrochureMarketdeails);
    }

    // Brochure direkt oeffnen
    public static void openBrochureWebsite(Activity activity, Market market, boolean menuIconsVisible) {
        // Static like openMarketDetailWebsite. The brochure URL is used as stored, without the
        // SHOP_URL prefix.
        if (activity == null || market == null || market.getUrl().isEmpty())
            return;

        String marketBrochureUrl = market.getBrochureUrl();
        Intent intent = new Intent(activity, MarketWebViewActivity.class);
        intent.putExtra(INTENT_KEY_URL, marketBrochureUrl);
        intent.putExtra(INTENT_KEY_TITLE, activity.getString(R.string.googlemaps_favor_market_brochure));
        intent.putExtra(INTENT_KEY_MENU_ICONS, menuIconsVisible);
        activity.startActivity(intent);

        // Tracken, dass gezielt die Brochureseite geöffnet wurde
        Analytics.getInstance().trackScreen(activity, MyTimeApplication.SCREENBrochure);
        // Each opened brochure also increments the counter kept by RatingManager.
        RatingManager.getInstance().incrementBrochureAmount();
    }

    /**
     * Returns an empty list for null input or input of two or fewer characters. The length is
     * checked before trimming, so "  ab" passes and is searched as "ab". The search is a
     * case-insensitive substring match on name, street or postal code, returns markets in list
     * order and stops at 10 results.
     */
    private ArrayList<Market> searchMarket(String searchedValue) {
        ArrayList<Market> resultList = new ArrayList<>();

        if (searchedValue == null || searchedValue.isEmpty() || searchedValue.length() <= 2)
            return resultList;

        searchedValue = searchedValue.toLowerCase().trim();
        for (int i = 0; i < marketList.size(); i++) {
            // Nach Name, Strasse oder PLZ suchen
            if (marketList.get(i).getName().toLowerCase().contains(searchedValue)
                    || marketList.get(i).getStreet().toLowerCase().contains(searchedValue)
                    || marketList.get(i).getZip().toLowerCase().contains(searchedValue)) {

                resultList.add(marketList.get(i));
                if (resultList.size() == 10)
                    break;
            }


        }
        return resultList;
    }

    /**
     * Detaching the listener keeps programmatic changes from reaching onCheckedChanged, which
     * would otherwise save or remove the favourite again.
     */
    private void setCheckedSwitchCompat(boolean checked) {
        if (scFavorMarket == null)
            return;

        // Vorhandenen Listener rausnehmen,
        // Checkedstatus andern
        // und anschliessend
        // Listener wieder setzen
        scFavorMarket.setOnCheckedChangeListener(null);
        scFavorMarket.setChecked(checked);
        scFavorMarket.setOnCheckedChangeListener(this);
    }

    private void setUserLocation(Location location) {
        synchronized (LOCK_USER_LOCATION) {
            // Written from the location listener; the lock pairs it with the read-and-replace in
            // getUserLocation.
            userLocationCurrent = location;
        }
    }

    private void setSelectedMarket(Market market) {
        selectedMarket = market;
    }


    /**
     * The first back press closes an expanded sheet; only a later one leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (isbottomSheetShow()) {
            bottomSheetHidden();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the suggestion cursor: _ID is the position 0 to 9 in the result list and marketName
     * is the column shown. Queries of two or fewer characters give an empty cursor.
     */
    @Override
    public MatrixCursor queryTextChange(String queryText) {
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "marketName"});
        ArrayList<Market> result = searchMarket(queryText);

        if (!result.isEmpty()) {
            for (int i = 0; i < result.size(); i++) {
                cursor.addRow(new Object[]{i, result.get(i).getName()});
            }
        }
        return cursor;
    }

    /**
     * The first market with exactly this name is moved to, written into the sheet and shown. The
     * local variable shadows the selectedMarket field, which insertMarketInBottomSheet sets.
     */
    @Override
    public void suggestionItemClick(String marketName) {
        Market selectedMarket = null;

        for (Market market : marketList) {
            if (market.getName().equals(marketName)) {
                selectedMarket = market;
                break;
            }
        }

        jumpToMarket(selectedMarket);
        insertMarketInBottomSheet(selectedMarket);
        bottomSheetShow();
    }

    @Override
    public void suggestionButtonClick(String marketName) {
        openDialogBrochure(getFavorMarket() != null ? getFavorMarket().getName() : "", marketName);
    }

    // Error-, Success-Callback Markets fetchen
    private final MarketManager.CallbackFetchMarkets callbackFetchMarkets = new MarketManager.CallbackFetchMarkets() {
        @Override
        public void fetchMarketsSuccess() {
            marketList = MarketManager.getInstance().getMarkets();
            final Market favorMarket = getFavorMarket();

            // Gespeicherten FavorMarket mit den
            // aktuellen Marktdaten ueberschreiben
            if (favorMarket != null) {
                for (Market market : marketList) {
                    if (favorMarket.getName().equals(market.getName())) {
                        MarketFinderActivity.this.setFavorMarket(market);
                    }
                }
            }
            setUpClusterer();
            showProgressBar(false);
        }

        @Override
        public void fetchMarketsFailure(String errorMessage) {
            // On failure marketList stays empty, so the map shows no markers and search finds
            // nothing; the user only sees the error dialog.
            showProgressBar(false);

            new MaterialDialog.Builder(MarketFinderActivity.this)
                    .typeface(typeface, typeface)
                    .content(getString(R.string.errorMsgMarketNotFound))
                    .positiveText(getString(R.string.button_ok))
                    .show();

            if (MyTimeApplication.isDevMode) {
                Log.e(TAG, errorMessage);
            }
        }
    };
}
