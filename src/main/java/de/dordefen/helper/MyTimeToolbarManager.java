package de.dordefen.helper;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.fragment.CatalogFragment;

import java.lang.reflect.Field;
import java.util.Stack;

/**
 * @class MyTimeToolbarManager
 * <p>
 * Diese Klasse kapselt die Toolbar-Objekte wobei man die Implementierung der Toolbar vereinheitlichen,
 * in einer Klasse sammeln und somit in anderen Klassen/Aktivitäten wiederverwendet werden kann.
 */

public class MyTimeToolbarManager implements CustomCursorAdapter.ICustomCursorAdapter {
    private final String TAG = getClass().getName();

    private MyTimeUtility myTimeUtility;
    private MyTimeFragmentManager myTimeFragmentManager;

    public static final String COLUMN_NAME_MARKET = "marketName";
    private CustomCursorAdapter cursorAdapter;

    private Toolbar mToolbar;
    private TextView mTvToolbarTitle;
    private SearchView mSearchView = null;

    private MenuItem menuItemBasket;
    private MenuItem menuItemBarcode;
    private MenuItem menuItemMic;

    private MenuItem menuItemMyFavorMarket;
    private MenuItem menuItemMyLocation;

    /**
     * Static, so the title history is shared by every instance and every activity until
     * clearAppBarTitlesStack runs.
     */
    private static final Stack<String> appBarTitles = new Stack<>();
    public static final int REQUIRED_CHAR_INPUT = 2;

    private ICallbackSearch mICallbackSearch;

    public static final int SUGGESTION_MAX = 10;

    private String lastSearchWord;


    /**
     * Initialisierung des Toolbars in einer Activity Klasse
     *
     * @param aActivity Activity in der das Toolbar initialisiert wird
     */
    public void createMainActivityToolbar(Activity aActivity) {
        if (aActivity == null) {
            return;
        }
        if (!(aActivity instanceof AppCompatActivity)) {
            // A null activity is ignored, but a wrong activity type fails loudly, because
            // setSupportActionBar needs an AppCompatActivity.
            throw new ClassCastException("Klasse " + aActivity.getClass().getName() + " kann nicht in eine AppCompatActivity umgewandelt werden.");
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) aActivity;
        myTimeUtility = new MyTimeUtility();
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);

        mToolbar = aActivity.findViewById(R.id.toolbar);
        mTvToolbarTitle = aActivity.findViewById(R.id.tv_toolbar_title);
        mToolbar.setNavigationContentDescription(aActivity.getString(R.string.content_description_navi_menu_open));
        appCompatActivity.setSupportActionBar(mToolbar);

        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);    //Zeigt den Navdrawer-Burgerbutton an
            appCompatActivity.getSupportActionBar().setTitle(aActivity.getString(R.string.toolbar_title_shop));
        }

        /*
         * Wählt die entsprechenden Toolbar Farbe aus in Abhängigkeit vom serverseitigen Entwicklungssystem.
         */
        mToolbar.setBackgroundColor(ContextCompat.getColor(aActivity, getToolbarColor()));
    }

    /**
     * Initialisierung des Toolbars in der Marktfindung Klasse.
     * Es wird versucht hier das Interface {@link ICallbackSearch}
     * zu implementieren um den Suchvergang in der Klasse abzuwickeln.
     *
     * @param aActivity Activity in der das Toolbar initialisiert wird
     */
    public void createMarketFinderToolbar(Activity aActivity) {
        if (aActivity == null) {
            return;
        }
        if (!(aActivity instanceof AppCompatActivity)) {
            throw new ClassCastException("Klasse " + aActivity.getClass().getName() + " kann nicht in eine AppCompatActivity umgewandelt werden.");
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) aActivity;
        try {
            // The market finder activity must also implement ICallbackSearch. Suggestions and
            // clicks are delegated to it.
            mICallbackSearch = (ICallbackSearch) appCompatActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MyTimeToolbarManager.ICallbackSearch.");
        }

        myTimeUtility = new MyTimeUtility();
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);
        mToolbar = aActivity.findViewById(R.id.toolbar);
        mTvToolbarTitle = aActivity.findViewById(R.id.tv_toolbar_title);
        appCompatActivity.setSupportActionBar(mToolbar);
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setTitle(aActivity.getString(R.string.toolbar_title_shop));
        }
        mToolbar.setBackgroundColor(ContextCompat.getColor(aActivity, getToolbarColor()));

        mToolbar.setNavigationOnClickListener(v -> {
            if (myTimeUtility.isActivityValid(aActivity)) {
                aActivity.onBackPressed();
            }
        });
    }

    /**
     * Inflation des Toolbar-Menus
     *
     * @param aActivity Activity wo das Toolbar inflated wird
     * @param aMenu     Menü-Objekt wo die Menüeintraege implementiert werden
     */
    public void createMainActivityToolbarMenu(Activity aActivity, Menu aMenu) {
        // Returns until one of the create...Toolbar methods has set the helpers, so the toolbar
        // must be created before the menu.
        if (aActivity == null || aMenu == null || myTimeUtility == null || myTimeFragmentManager == null) {
            return;
        }
        aActivity.getMenuInflater().inflate(R.menu.menu_main, aMenu);
        MenuItem itemSearch = aMenu.findItem(R.id.action_search);
        SearchView view = (SearchView) aMenu.findItem(R.id.action_search).getActionView();
        EditText searchEditText = view.findViewById(R.id.search_src_text);
        menuItemBasket = aMenu.findItem(R.id.action_basket);
        menuItemMic = aMenu.findItem(R.id.action_mic);
        menuItemBarcode = aMenu.findItem(R.id.action_barcode);
        MenuItemCompat.setContentDescription(menuItemBarcode, aActivity.getString(R.string.speech_text_barcode));
        setVisibleUselessViews(true);
        if (!myTimeUtility.isCameraAvailable(aActivity) && myTimeUtility.isPermissionFromUserAllowed(aActivity, Manifest.permission.CAMERA)) {
            menuItemBarcode.setVisible(false);
        }
        menuItemMic.setVisible(myTimeUtility.isDeviceATablet(aActivity));
        /*
          Setzt die Farbe des Cursors im SearchView weiß. Da Cursorfarbe über keine Java API
          veraendert werden kann, ist es noetig mit Reflection auf "mCursorDrawableRes" zuzugreifen.
          Ab Android 10 gibt es hierfür entsprechende APIs.
         */
        try {
            // From Android 10 the cursor drawable can be set directly. Older versions need the
            // private TextView field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchEditText.setTextCursorDrawable(R.drawable.color_cursor_white);
            } else {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchEditText, R.drawable.color_cursor_white);
            }
        } catch (Exception e) {
            // A failure here is only logged. The search field then keeps its default cursor.
            Log.e(TAG, "onCreateOptionsMenuException: " + e.getClass().getName());
        }
        SearchManager searchManager = (SearchManager) aActivity.getSystemService(Context.SEARCH_SERVICE);
        /*
        Initialisierung der SearchView-Funktion.
         */
        if (itemSearch != null && searchManager != null) {
            mSearchView = (SearchView) itemSearch.getActionView();
            if (mSearchView != null) {
                mSearchView.setQueryHint(aActivity.getString(R.string.search_query_hint));
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(aActivity.getComponentName()));
                // Expanding the search hides the other items and the title to give the query field
                // room.
                mSearchView.setOnSearchClickListener(v -> {
                    menuItemMic.setVisible(false);
                    setVisibleUselessViews(false);
                    mSearchView.requestFocus();
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // The main search pushes the old title, so it can be restored with
                        // showLastToolbarTitle. The market finder passes false.
                        changeToolbarTitle(s, true);
                        mSearchView.clearFocus();
                        mTvToolbarTitle.clearFocus();
                        menuItemMic.setVisible(myTimeUtility.isDeviceATablet(aActivity));
                        setVisibleUselessViews(true);
                        mSearchView.onActionViewCollapsed();
                        myTimeFragmentManager.openFragment(aActivity, CatalogFragment.newInstance(s, 2), true);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // Typing has no effect in the main toolbar. Only a submit opens the
                        // catalog.
                        return true;
                    }
                });
                mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                mSearchView.setOnCloseListener(() -> {
                    menuItemMic.setVisible(myTimeUtility.isDeviceATablet(aActivity));
                    setVisibleUselessViews(true);
                    // Returning false lets SearchView carry out its normal collapse after the
                    // items are shown again.
                    return false;
                });
            }
        }
        /*
         * Setzen der Badgeanzahl an der Einkaufswagen-ActionBar-Menuitem
         */
        if (BasketManager.getInstance().getBasketProductSize() > 0) {
            setVisibleBasketCounter(aActivity, BasketManager.getInstance().getBasketProductSize());
        }
    }

    /**
     * Inflation des Toolbar-Menus. Wird von der MarketFinderActivity Klasse inflated, welche
     * von der MainActivity Klasse aufgerufen wird.
     *
     * @param aActivity Activity wo das Toolbar inflated wird
     * @param aMenu     Menü-Objekt wo die Menüeintraege implementiert werden
     */
    public void createMarketFinderToolbarMenu(Activity aActivity, Menu aMenu) {
        if (aActivity == null || aMenu == null || myTimeUtility == null || myTimeFragmentManager == null) {
            return;
        }
        aActivity.getMenuInflater().inflate(R.menu.menu_market_finder, aMenu);

        MenuItem itemSearch = aMenu.findItem(R.id.action_search);
        SearchView view = (SearchView) aMenu.findItem(R.id.action_search).getActionView();
        EditText searchEditText = view.findViewById(R.id.search_src_text);
        menuItemMyFavorMarket = aMenu.findItem(R.id.action_favor_market);
        menuItemMyLocation = aMenu.findItem(R.id.action_my_location);
        setVisibleUselessViews(true);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchEditText.setTextCursorDrawable(R.drawable.color_cursor_white);
            } else {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchEditText, R.drawable.color_cursor_white);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreateOptionsMenuException: " + e.getClass().getName());
        }
        SearchManager searchManager = (SearchManager) aActivity.getSystemService(Context.SEARCH_SERVICE);

        if (itemSearch != null && searchManager != null) {

            mSearchView = (SearchView) itemSearch.getActionView();

            String[] suggestionFrom = new String[]{COLUMN_NAME_MARKET};
            int[] suggestionTo = new int[]{R.id.text1};
            // Starts without a cursor. Suggestions appear only once onQueryTextChange supplies
            // one.
            cursorAdapter = new CustomCursorAdapter(this, aActivity, R.layout.searchlist_item, null, suggestionFrom, suggestionTo, CustomCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

            if (mSearchView != null) {
                mSearchView.setQueryHint(aActivity.getString(R.string.search_query_hint_market_finder));
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(aActivity.getComponentName()));
                mSearchView.setSuggestionsAdapter(cursorAdapter);
                // Suchfeld beim Erstellen des Menus eingeklappt darstellen
                mSearchView.onActionViewCollapsed();
                mSearchView.setOnSearchClickListener(v -> {
                    // Reopening the search field shows the last chosen market instead of an empty
                    // query.
                    if (lastSearchWord != null && !lastSearchWord.isEmpty()) {
                        mSearchView.setQuery(lastSearchWord, false);
                    }
                    setVisibleUselessViews(false);
                    mSearchView.requestFocus();
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Only input longer than REQUIRED_CHAR_INPUT is handled, so with 2, "ab"
                        // does nothing and "abc" does. Returning true in every case tells
                        // SearchView the submit was handled, so it never starts the searchable
                        // activity itself.
                        if (s != null && !s.isEmpty() && s.length() > REQUIRED_CHAR_INPUT) {
                            // CursorAdapter.getItem moves the cursor to the position, so a submit
                            // always takes the first suggestion, not the typed text. An empty
                            // suggestion list leaves the cursor after the last row, and the submit
                            // is then ignored.
                            Cursor suggestionClicked = (Cursor) cursorAdapter.getItem(0);
                            if (suggestionClicked == null || suggestionClicked.isAfterLast()) {
                                return true;
                            }
                            int suggestionIdx = suggestionClicked.getColumnIndex(COLUMN_NAME_MARKET);
                            String suggestionStr = suggestionClicked.getString(suggestionIdx);
                            mSearchView.setQuery(suggestionStr, false);
                            mICallbackSearch.suggestionItemClick(suggestionStr);
                            changeToolbarTitle(suggestionStr, false);
                            lastSearchWord = suggestionStr;
                            mSearchView.clearFocus();
                            mTvToolbarTitle.clearFocus();
                            setVisibleUselessViews(true);
                            mSearchView.onActionViewCollapsed();
                        }
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // A null cursor from the callback keeps the current suggestions.
                        // changeCursor closes the previous cursor, so the callback must return a
                        // new cursor each time.
                        MatrixCursor cursor = mICallbackSearch.queryTextChange(s);
                        if (cursorAdapter != null && cursor != null) {
                            cursorAdapter.changeCursor(cursor);
                        }
                        return true;
                    }
                });
                mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                mSearchView.setOnCloseListener(() -> {
                    setVisibleUselessViews(true);
                    return false;
                });
            }
        }
    }


    /**
     * Zeigt ein Icon mit Anzahl der aufgelisteten Benutzer Einkaufsartikel im Einkaufswagen-Icon
     *
     * @param aActivity    Activity von der diese Funktion ausgefuehrt wird
     * @param aBadgeNumber Anzahl der Artikell aus der Benutzereinkaufsliste
     */
    private synchronized void setVisibleBasketCounter(Activity aActivity, int aBadgeNumber) {
        if (aActivity == null) {
            return;
        }
        View view = View.inflate(aActivity, R.layout.actionbar_badge_layout, null);
        view.setBackgroundResource(R.drawable.ic_action_basket_empty);

        // Zero hides the counter panel, leaving only the empty basket background.
        if (aBadgeNumber == 0) {
            view.findViewById(R.id.rl_counterValuePanel).setVisibility(View.GONE);
        } else {
            // Anzahl im Badge setzen
            ((TextView) view.findViewById(R.id.counter)).setText(String.valueOf(aBadgeNumber));
        }
        //Rendert das Layout vom XML um Layout zu erzwingen
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Lays out a square whose side is the measured height. For example, 48 px tall gives a
        // 48x48 view. Without a layout the view is 0x0 and Bitmap.createBitmap in
        // getBitmapFromView throws.
        view.layout(0, 0, view.getMeasuredHeight(), view.getMeasuredHeight()); //noetig zum positionieren des Backgrounds
        if (menuItemBasket != null)
            menuItemBasket.setIcon(new BitmapDrawable(aActivity.getResources(), getBitmapFromView(view)));
    }

    /**
     * Wandelt eine View Klasse in die Bitmap-Klasse um.
     * Ist eine schrittweise transformation von View nach Bitmap nach Drawable.
     *
     * @param view
     *         View Object
     * @return Bitmap
     */

    private Bitmap getBitmapFromView(View view) {
        // The bitmap takes the laid-out size of the view, so the caller must have run measure and
        // layout first.
        final Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(returnedBitmap);
        final Drawable bgDrawable = view.getBackground();

        // Falls back to a white fill when the view has no background drawable.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }


    public boolean canDeviceDisplayMoreThanThreeItems(Activity aActivity) {
        /*
         * Ueberprueft ob das Display des Geraetes mehr als 3 Objekte auf einander Platz hat.
         * Kummuliert alle bekannten Ausnahmen in Hinsicht auf die Geraete-DENSITY
         * in eigenstaendige boolean-Variable. Tablets sind davon ausgenommen.
         */
        if (aActivity == null || aActivity.getResources() == null || aActivity.getResources().getDisplayMetrics() == null) {
            // Missing activity or display data counts as able to show more than three items.
            return true;
        }
        int density = aActivity.getResources().getDisplayMetrics().densityDpi;
        boolean is3ItemAllowed;
        boolean
                xhdpiDevices = density == DisplayMetrics.DENSITY_XHIGH, // 320
                hdpiDevices = density == DisplayMetrics.DENSITY_HIGH, // 240
                mdpiDevices = density == DisplayMetrics.DENSITY_MEDIUM, // 160
                ldpiDevices = density == DisplayMetrics.DENSITY_LOW, // 120
                impossibleDevices = myTimeUtility.isDeviceATablet(aActivity);

        is3ItemAllowed = (xhdpiDevices || hdpiDevices || mdpiDevices || ldpiDevices);

        // This equals "tablet or density not in the list". A 320 dpi phone gives false and a 480
        // dpi phone gives true. A tablet always gives true, whatever its density.
        return !(!impossibleDevices && is3ItemAllowed);
    }

    public void clearAppBarTitlesStack() {
        if (!appBarTitles.isEmpty()) {
            appBarTitles.clear();
        }
    }

    public void clearSearchViewFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }


    public void clearSearchView() {
        // Acts only while the search field is expanded. Clearing the query before iconifying
        // leaves no old text for the next expand.
        if (mSearchView != null && !mSearchView.isIconified()) {
            mSearchView.setQuery("", false);
            mSearchView.setIconified(true);
            mSearchView.clearFocus();
        }
    }

    public void clearTextViewToolbarFocus() {
        if (mTvToolbarTitle != null) {
            mTvToolbarTitle.clearFocus();
        }
    }

    public void closeSearchView(Activity aActivity) {
        if (myTimeUtility != null && myTimeUtility.isActivityValid(aActivity)) {
            myTimeUtility.closeKeyboard(aActivity);
            // Rebuilds the options menu. That recreates the search view collapsed after the
            // keyboard is closed.
            aActivity.invalidateOptionsMenu();
        }
    }

    public Toolbar getToolbar() throws SetupException {
        // Thrown until createMainActivityToolbar or createMarketFinderToolbar has run.
        if (mToolbar == null) {
            throw new SetupException("Funktion createToolbar() muss zuerst ausgefuehrt werden!");
        }
        return mToolbar;
    }

    /**
     * Liefert die Toolbar-Farbe passend zum verwendeten Serversystem.
     *
     * @return Color-Resource-Id
     */
    private int getToolbarColor() {
        // Any system value not listed gets grey.
        switch (MyTimeApplication.useSystem) {
            case SYSTEM_LIVE:
                return R.color.colorPrimary;
            case SYSTEM_TEST_LOCAL:
                return R.color.colorTestLocal;
            case SYSTEM_TEST_GLOBAL:
                return R.color.colorTestGlobal;
            case SYSTEM_TEST_DEV_01:
                return R.color.colorTestDev01;
            case SYSTEM_TEST_DEV_02:
                return R.color.colorTestDev02;
            case SYSTEM_TEST_DEV_03:
                return R.color.colorTestDev03;
            default:
                return R.color.colorGrey;
        }
    }

    public void setVisibleSearchView(boolean aVisibility) {
        if (mSearchView != null) {
            mSearchView.setVisibility(aVisibility ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisibleToolbar(boolean aVisibility) {
        if (mToolbar != null) {
            mToolbar.setVisibility(aVisibility ? View.VISIBLE : View.GONE);
        }
    }

    public void openSearchView() {
        if (mSearchView != null) {
            mSearchView.onActionViewExpanded();
        }
    }

    public void changeToolbarTitle(String aToolbarTitle, boolean aAddToStack) {
        // Null shows an empty title. With aAddToStack the current title is still saved.
        if (aToolbarTitle == null) {
            aToolbarTitle = "";
        }
        if (mTvToolbarTitle != null) {
            if (aAddToStack) {
                // Saves the current title before replacing it, so showLastToolbarTitle can restore
                // it. For example, with "Shop" shown, changeToolbarTitle("milk", true) pushes
                // "Shop", and the next showLastToolbarTitle sets "Shop" again.
                appBarTitles.push(mTvToolbarTitle.getText().toString());
            }
            mTvToolbarTitle.setText(aToolbarTitle);
        }
    }

    private void setVisibleTitle(boolean aVisible) {
        if (mTvToolbarTitle != null) {
            mTvToolbarTitle.setVisibility(aVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * setVisibleUselessViews
     *
     * @param aVisible
     *         Blendet nicht benoetigte Views in Toolbar NEBEN Toolbartitle, also Warenkorb und Barcode
     *         aus um Platz fuer Title zu schaffen; ABER NUR WENN SUCHE AKTIVIERT IST.
     */
    private void setVisibleUselessViews(boolean aVisible) {

        // Which items are toggled depends on which menu was inflated. The main toolbar items are
        // checked first.
        if (menuItemBarcode != null && menuItemBasket != null) {
            menuItemBarcode.setVisible(aVisible);
            menuItemBasket.setVisible(aVisible);
            setVisibleTitle(aVisible);
        } else if (menuItemMyFavorMarket != null && menuItemMyLocation != null) {
            menuItemMyFavorMarket.setVisible(aVisible);
            menuItemMyLocation.setVisible(aVisible);
            setVisibleTitle(aVisible);
        }
        if (mSearchView != null) {
            // Reapplied on every toggle so the keyboard keeps showing the search action.
            mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    public void showAppBarTitles() {
        // Debug output, oldest saved title first.
        for (int i = 0; i < appBarTitles.size(); i++) {
            Log.d(TAG, " appBarTitles: " + appBarTitles.get(i));
        }
        Log.d(TAG, " - - - - - - - ");
    }

    public void showLastToolbarTitle() {
        if (mTvToolbarTitle != null && !appBarTitles.empty()) {
            // Restores the most recently saved title. With an empty stack the title stays as it
            // is.
            mTvToolbarTitle.setText(appBarTitles.pop());
        }
    }

    /**
     * GENUTZT von {@link CustomCursorAdapter}
     * Implementierung des Interfaces Methoden
     *
     * @param position Position des angeklickten Elementes aus
     *                 der Autocompletion Liste
     */
    @Override
    public void onSuggestionItemClick(int position) {
        // Relies on createMarketFinderToolbar and createMarketFinderToolbarMenu having set the
        // callback, the adapter and the search view. The position indexes the adapter's current
        // cursor.
        Cursor suggestionClicked = (Cursor) cursorAdapter.getItem(position);
        int suggestionIdx = suggestionClicked.getColumnIndex(COLUMN_NAME_MARKET);
        String suggestionStr = suggestionClicked.getString(suggestionIdx);
        mSearchView.setQuery(suggestionStr, false);
        mICallbackSearch.suggestionItemClick(suggestionStr);
        changeToolbarTitle(suggestionStr, false);
        mSearchView.clearFocus();
        mTvToolbarTitle.clearFocus();
        setVisibleUselessViews(true);
        mSearchView.onActionViewCollapsed();
        // Remembered so the next expand of the search field can prefill it.
        lastSearchWord = suggestionStr;
    }

    @Override
    public void onSuggestinButtonClick(int position) {
        Cursor suggestionClicked = (Cursor) cursorAdapter.getItem(position);
        int suggestionIdx = suggestionClicked.getColumnIndex(COLUMN_NAME_MARKET);
        String suggestionStr = suggestionClicked.getString(suggestionIdx);
        // Passing true submits the query, so onQueryTextSubmit above also runs with this text.
        mSearchView.setQuery(suggestionStr, true);
        mICallbackSearch.suggestionButtonClick(suggestionStr);
    }


    public static class SetupException extends Exception {
        SetupException(String aError) {
            super(aError);
        }
    }

    /**
     * Must be implemented by the activity passed to createMarketFinderToolbar.
     */
    public interface ICallbackSearch {

        /**
         * Methode wird nach OnQueryTextChange ausgefuehrt.
         * Das Ziel ist es ein Objekt MatrixCursor zurueck zu bekommen welches als neues Cursor in die
         * eigene Implementierung von CustomCursorAdapter gesetzt wird um die zu filtere Liste zu bekommen.
         *
         * @param queryText Eingegebener String aus Suchfeld von SearchView
         * @return Objekt MatrixCursor, querylista als Cursor
         */
        MatrixCursor queryTextChange(String queryText);

        /**
         * Wird beim Auswaehlen eines Autocompletion Eintrags aufgerufen
         *
         * @param selectedContentItem Angeklickter Autocompletion Eintrag
         */
        void suggestionItemClick(String selectedContentItem);

        /**
         * Wird beim Klick auf den Button eines Autocompletion Eintrags aufgerufen
         *
         * @param selectedContentItem Angeklickter Button aus dem markierten Eintrag aus der Autocompletion Liste
         */
        void suggestionButtonClick(String selectedContentItem);
    }

    /**
     * Toolbar title and search operations a host can expose. createMainActivityToolbarMenu and the
     * market finder rely on the same stack semantics.
     */
    public interface ICallbackToolbar {

        /**
         * Methode setzt einen neuen String als Toolbar-Title
         *
         * @param aToolbarTitle
         *         String
         * @param aAddToStack
         *         boolean false um dessen Stringwert nicht in den Stapel zu legen
         */
        void changeToolbarTitle(String aToolbarTitle, boolean aAddToStack);

        /**
         * Methode setzt einen String aus der String-Resource als Toolbar-Title
         *
         * @param aStringResId
         *         Integer Value des entsprechendes String aus Android String-Resource
         * @param aAddToStack
         *         boolean true um dessen Stringwert in den Stapel zu legen
         */
        void changeToolbarTitle(int aStringResId, boolean aAddToStack);

        /**
         * Methode schliesst den Suchview
         */
        void closeSearchView();

        /**
         * Methode loescht die in der View enthaltene Eingabe.
         */
        void clearSearchView();

        /**
         * Methode loescht den Inhalt des Stacks der den zu verwendenen Toolbar-Titel beinhaltet.
         */
        void clearAppBarTitlesStack();
    }
}
