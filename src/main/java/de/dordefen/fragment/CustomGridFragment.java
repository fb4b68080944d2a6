/*
 * Shows one of three menus as a grid of tiles and opens the screen a tapped tile names. The menu
 * type arrives in the fragment arguments and selects a JSON string array in onViewCreated, which
 * Gson turns into menuList. updateLayout filters that list by login state, guest mode, shop
 * features and target app, copies the remaining entries into customGridItemList, and installs a
 * new grid manager and adapter over it. The adapter reports taps to onTileClick by position, which
 * looks the title up in the same list, opens a fragment and sets the toolbar title through the
 * hosting activity.
 */
package de.dordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.dordefen.R;
import de.dordefen.adapter.CustomGridAdapter;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;
import de.dordefen.helper.UserLoginManager;
import de.dordefen.helper.infoBanner.InfoBannerManager;
import de.dordefen.model.CustomGridItem;
import de.dordefen.model.Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the adapter's callback interface so the adapter created in updateLayout can hand tile
 * taps back to onTileClick.
 */
public class CustomGridFragment extends Fragment implements CustomGridAdapter.ICustomGridAdapter {

    private final String TAG = getClass().getName();
    private static final String ARG_TYPE                    = "type";
    /**
     * Column counts for the grid, chosen in updateLayout by device class and orientation: phone 2
     * or 3, tablet 3 or 4.
     */
    private final int MAX_COLUNM_SMARTPHONE_PORTRAIT        = 2;
    private final int MAX_COLUNM_SMARTPHONE_LANDSCAPE       = 3;
    private final int MAX_COLUNM_TABLET_PORTRAIT            = 3;
    private final int MAX_COLUNM_TABLET_LANDSCAPE           = 4;

    /**
     * Values for the type argument; each selects one string array in onViewCreated.
     */
    public static final int TYPE_MY_ACCOUNT = 0;
    public static final int TYPE_MY_COMBI   = 1;
    public static final int TYPE_CUSTOMER_SUPPORT  = 2;

    /**
     * The hosting activity, cast in onAttach; onTileClick uses it to set the toolbar title after
     * opening a fragment.
     */
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;
    private MyTimeFragmentManager   myTimeFragmentManager;
    private MyTimeUtility           myTimeUtility;

    private RecyclerView            recyclerView;
    private CustomGridAdapter       customGridAdapter;
    private ArrayList<Menu>         menuList;
    /**
     * Shared with the adapter, which receives this same list, so a position from onTileClick
     * indexes the tiles in the order updateLayout added them.
     */
    private ArrayList<CustomGridItem> customGridItemList    = new ArrayList<>();

    /**
     * Stays 0, which is TYPE_MY_ACCOUNT, when the fragment has no arguments.
     */
    private int type = 0;

    public CustomGridFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the type into the arguments bundle rather than a field, so it is still there when the
     * system recreates the fragment; onCreate reads it back.
     */
    public static CustomGridFragment newInstance(int type) {
        CustomGridFragment fragment = new CustomGridFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast is only tried when the context is an Activity; a host that does not implement
        // the toolbar callback fails here with a message naming it, instead of failing later on a
        // click.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;

            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement MyTimeToolbarManager.ICallbackToolbar!");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the type keeps its default, so the account menu is shown.
        if (getArguments() != null)
            type = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_custom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each element of the chosen string array holds one JSON object; Arrays.toString joins
        // them as "[a, b]", which forms a JSON array that Gson reads into a list of Menu. For
        // example, elements {"title":"A"} and {"title":"B"} become "[{"title":"A"},
        // {"title":"B"}]", giving two Menu objects.
        Gson gson                = new GsonBuilder().create();
        // An unknown type leaves this array empty, Arrays.toString yields "[]", and the grid gets
        // no tiles.
        String[] menuTitels      = {};
        // The fragment manager is bound to the activity's content frame, so every tile opens its
        // target in that frame.
        myTimeFragmentManager    = new MyTimeFragmentManager(R.id.framelayout_content);
        myTimeUtility            = new MyTimeUtility();

        if (type == TYPE_MY_ACCOUNT) {
            menuTitels = getResources().getStringArray(R.array.menu_my_account);
        } else if (type == TYPE_MY_COMBI) {
            menuTitels = getResources().getStringArray(R.array.menu_my_combi);
        } else if (type == TYPE_CUSTOMER_SUPPORT) {
            menuTitels = getResources().getStringArray(R.array.menu_customer_support);
        }

        /* Ladet Menu-Items aus dem passenden String-Array (JSON) */
        menuList      = gson.fromJson(Arrays.toString(menuTitels), new TypeToken<List<Menu>>() {}.getType());

        /* Initalisiere die View */
        recyclerView = view.findViewById(R.id.recyclerview);

        /* UI updaten */
        updateLayout();
    }

    /**
     * Bei einer Konfigurationsänderung (z. B. der Ausrichtung des Bildschirms)
     * wird das Layout neu aufgebaut
     */
    @Override public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The column count depends on orientation, so the grid is rebuilt whenever this callback
        // runs without the fragment being recreated.
        updateLayout();
    }

    @Override public void onResume() {
        // The banner is checked on every resume, not only on first display, so it follows the
        // current permission state.
        super.onResume();

        /* Banner je nach Erlaubnis öffnen oder schließen */
        InfoBannerManager.getInstance().openOrCloseBannerWhenAllow(this);
    }

    /**
     * Update Recyclerview
     */
    public void updateLayout() {
        // recyclerView and menuList are only set in onViewCreated, so a call before the view
        // exists, or with an invalid context, does nothing.
        if (recyclerView != null && menuList != null && myTimeUtility.isContextValid(getContext())) {
            // Login, guest mode and feature flags are read once per rebuild; a change takes effect
            // only on the next call to this method.
            boolean loggedIn            = UserLoginManager.getInstance().getCustomer().isLoggedIn();
            boolean guestModeActive     = UserLoginManager.getInstance().getCustomer().isGuestLoggedIn();
            boolean loyaltyPointsEnable = UserLoginManager.getInstance().getShopFeatures().isLoyaltyPointsEnabeld();
            boolean moinCardEnable      = UserLoginManager.getInstance().getShopFeatures().isMoinCardEnabled();

            /* Wurden bereits alle Icons hinzugefügt, wird die Liste gelöscht */
            if(customGridItemList.isEmpty() == false) {
                // The tile list is rebuilt from menuList on every call, so it is cleared first;
                // otherwise each rotation would append a second copy of every tile.
                customGridItemList.clear();
            }

            /* Wenn das Treuepunkte "Feature" deaktiviert ist, wird der entsprechende menue Punkt entfernt. */
            if(loyaltyPointsEnable == false) {
                // Removes from menuList itself, not from a copy, so the entry stays gone for later
                // rebuilds until onViewCreated parses the array again. The title must equal
                // "Treuepunkte" exactly, and break stops after the first match.
                for(Iterator<Menu> iterator = menuList.iterator(); iterator.hasNext();) {
                    Menu menuElement = iterator.next();
                    if(menuElement.getTitle().equals("Treuepunkte")) {
                        iterator.remove();
                        break;
                    }
                }
            }

            /* Wenn das MoinCard "Feature" deaktiviert ist, wird der entsprechende menue Punkt entfernt. */
            if(moinCardEnable == false) {
                for(Iterator<Menu> iterator = menuList.iterator(); iterator.hasNext();) {
                    Menu menuElement = iterator.next();
                    // Whitespace is stripped before comparing, so "Moin Card" matches as well as
                    // "MoinCard"; the loyalty check above has no such leniency.
                    if(menuElement.getTitle().replaceAll("\\s+", "").equals("MoinCard")) {
                        iterator.remove();
                        break;
                    }
                }
            }

            // A menu entry becomes a tile only if all three conditions hold. Example: a guest who
            // is logged in sees an entry with whichApp "all" and no login requirement only if it
            // is also marked available in guest mode; otherwise the third condition fails and the
            // entry is skipped.
            for (Menu menuElement : menuList) {
                /*
                 * Ist "whichApp" auf "de.dordefen" oder "all" gesetzt, wird er angezeigt.
                 * Es wird überpruft ob es eingeloggt sein muss und er ist es nicht
                 * Bei Gastzugang müssen wir unsere menu Objekte unterscheiden.
                 * isAvailableInGuestMode = true: Immer anzeigen!
                 * isAvailableInGuestMode = false: NIE anzeigen, wenn wir im Gastzugang sind!
                 * isAvailableInGuestMode = false: Angezeigt, wenn wir nicht mehr im Gastzugang sind
                 */
                if ((menuElement.getWhichApp().equals("de.dordefen") || menuElement.getWhichApp().equals("all")) && // Ist die App jetzt beteiligt oder gilt es für alle
                    (!menuElement.isLoggedInRequired() || loggedIn) &&                                            // Müssen wir nicht eingelogged sein oder sind wir eingeloggt
                        (menuElement.isAvailableInGuestMode() || !guestModeActive)) {                             // Ist der Menüpunkt nicht im Gastmodus oder ist der Gastmodus aus
                    // Each kept entry yields one tile, in menu order, and that order fixes the
                    // positions onTileClick later resolves.
                    CustomGridItem customGridItem = new CustomGridItem();

                    customGridItem.setItemType(0);
                    customGridItem.setTileId(menuElement.getTileId());
                    customGridItem.setTitle(menuElement.getTitle());
                    customGridItem.setImage(menuElement.getImage());
                    customGridItem.setSpeechText(menuElement.getSpeechText());

                    customGridItemList.add(customGridItem);
                }
            }

            /* 1.6 Hole die Ausrichtung des Geräts */
            int orientation = getResources().getConfiguration().orientation;
            /* 1.7 Ist das Gerät ein Table setzte die die entsprechenden Werte für die Spalten, ansonsten
             *     setze die Werte für ein Smartphone. */
            int maxColunmen = 0;
            // Example: a phone in landscape gets 3 columns, a tablet in landscape 4, and any other
            // orientation value falls back to the portrait count.
            if (myTimeUtility.isDeviceATablet(getContext())) {
                maxColunmen = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? MAX_COLUNM_TABLET_LANDSCAPE : MAX_COLUNM_TABLET_PORTRAIT;
            } else {

                maxColunmen = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? MAX_COLUNM_SMARTPHONE_LANDSCAPE : MAX_COLUNM_SMARTPHONE_PORTRAIT;
            }

            /* Setze eine Hintergrundfarbe  */
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSquareBorder));
            /* 1.10 Setze die Anzahl an "Spalten" für den Gridlayout manager, setze GridLayout Manager und Adapter */
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), maxColunmen);
            // A new layout manager and adapter are created on every call, so the column count and
            // the rebuilt list both take effect without notifying the old adapter.
            recyclerView.setLayoutManager(layoutManager);
            customGridAdapter = new CustomGridAdapter(CustomGridFragment.this, customGridItemList);
            recyclerView.setAdapter(customGridAdapter);
        }
    }

    /**
     * Erhält ein Icon geklikt, wird dieses hier verarbeitet.
     */
    @Override public void onTileClick(int position) {
        // Routing depends on the displayed title matching a localized string resource exactly; the
        // first equal branch wins, and a title matching none of them does nothing.
        Activity activity = getActivity();

        if(activity != null && myTimeUtility.isActivityValid(activity)) {
            // The position comes from the adapter built over this same list, so it stays valid as
            // long as the list is not rebuilt between the tap and this lookup.
            String fragmentTitle = customGridItemList.get(position).getTitle();

            /* Top Seller wurde clicked */
            if (fragmentTitle.equals(activity.getString(R.string.nav_topseller))) {
                myTimeFragmentManager.openFragment(getActivity(), CatalogFragment.newInstance(3), true);
                // Each branch first opens the target fragment, with true passed as the third
                // argument, and only then sets the toolbar to the tile's title through the
                // activity callback.
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Datenschutzerklärung wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_privacy_policy))) {
                myTimeFragmentManager.openFragment(getActivity(), CustomWebViewFragment.newInstance(UrlManager.URL_DATA_PRIVACY), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Bestellungen wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_orders))) {
                myTimeFragmentManager.openFragment(activity, new OrdersFragment(), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Treuepunkte wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_loyalty_points))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_LOYALTY_POINTS), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Pfandservice wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_deposit_service))) {
                // The product shown comes from the id stored in preferences, with an empty default
                // when none has been saved.
                String articleId = Preferences.readFromPreferences(Preferences.RMA_PRODUCT_SKU, "");
                myTimeFragmentManager.openFragment(activity, ProductDetailFragment.newInstance(articleId), true);
                // Screens with a diagonal below 5.2 get an alternative title resource instead of
                // the tile title. Example: a diagonal of 5.0 uses the resource, while 6.1 keeps
                // the tile title.
                String title = myTimeUtility.getScreenDiagonal(activity) < 5.2d
                        ? activity.getString(R.string.toolbar_title_return_sticker_syllabicate) : fragmentTitle;
                mICallbackToolbar.changeToolbarTitle(title, true);

                /* Pfandrückerstattung wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_deposit_refund))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_DEPOSIT_REFUND), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Pfandabholung wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_deposit_pick_up))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_DEPOSIT_PICKUP), true);
                // Same diagonal rule as the deposit service branch, with its own alternative
                // resource.
                String title = myTimeUtility.getScreenDiagonal(activity) < 5.2d
                        ? activity.getString(R.string.toolbar_title_return_service_syllabicate) : fragmentTitle;
                mICallbackToolbar.changeToolbarTitle(title, true);

                /* MyTime Kundenbereich wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_customer_area))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_CUSTOMER_AREA), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Passwort ändern wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_password_change))) {
                myTimeFragmentManager.openFragment(activity, new PasswordChangeFragment(), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Konto löschen wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_account_remove))) {
                myTimeFragmentManager.openFragment(activity, new AccountRemoveFragment(), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Einstellungen wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_settings))) {
                myTimeFragmentManager.openFragment(activity, new SettingsFragment(), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Impressum wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_imprint))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_IMPRINT), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* AGB wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_terms))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_TERMS_OF_TRADE), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Widerrufsrecht wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_rights_of_revovation))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_REVOCATION), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Infos wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_info))) {
                myTimeFragmentManager.openFragment(activity, new InfoFragment(), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Kontakt wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_contact))) {
                // Login state is read at tap time. A logged-in user gets the contact form and a
                // new toolbar title; anyone else goes to the email app, and the toolbar is left
                // unchanged.
                if (UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
                    myTimeFragmentManager.openFragment(activity, new ContactFragment(), true);
                    mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);
                } else {
                    myTimeUtility.openEmailApp(activity);
                }

                /* Aktuelles wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_current))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_CURRENT), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Unser Markt wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_our_market))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_OUR_MARKET), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Service wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_service))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_SERVICE), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* Food & more wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_food_and_more))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_FOOD_AND_MORE), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* MyTime Magazine wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_mytime_magazine))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_MYTIME_MAGAZINE), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);

                /* MoinCard wurde clicked */
            } else if (fragmentTitle.equals(activity.getString(R.string.nav_moin_card))) {
                // Tiles filtered out in updateLayout never reach this branch, because only items
                // in customGridItemList can be tapped.
                myTimeFragmentManager.openFragment(getActivity(), CustomWebViewFragment.newInstance(UrlManager.URL_MOIN_CARD), true);
                mICallbackToolbar.changeToolbarTitle(fragmentTitle, true);
            }
        }
    }
}
