/*
 * Connects an activity's drawer layout and navigation menu to its fragment navigation.
 * createDrawer casts the activity to four callback interfaces. It then runs setupDrawer, which
 * builds the helpers and the hamburger toggle, and setupDrawerItems, which finds the badge views
 * and binds the item click listener. Each click is matched by its title text: it resets
 * MainActivity's login flags, clears the fragment and toolbar-title stacks (except for basket and
 * multi product search), opens a fragment or calls back into the activity, then closes the drawer.
 * updateDrawerItems and the badge setters change nothing until setupDrawerItems has stored the
 * navigation view and badge text views.
 */
package de.dordefen.helper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.dordefen.R;
import de.dordefen.activity.MainActivity;
import de.dordefen.activity.MarketFinderActivity;
import de.dordefen.fragment.CatalogFragment;
import de.dordefen.fragment.CreateCustomerFragment;
import de.dordefen.fragment.CustomGridFragment;
import de.dordefen.fragment.CustomWebViewFragment;
import de.dordefen.fragment.FavoriteListFragment;
import de.dordefen.fragment.LoginFragment;
import de.dordefen.fragment.SettingsFragment;
import de.dordefen.model.Market;

public class MyTimeNavigationDrawerManager {

    private final String TAG = this.getClass().getName();

    private DrawerLayout mDrawerLayout;

    private NavigationView mNavigationView;

    private ActionBarDrawerToggle mDrawerToggle;

    private MyTimeUtility myTimeUtility;

    private MyTimeFragmentManager myTimeFragmentManager;

    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;

    private MyTimeUtility.ICallbackDialog mICallbackDialog;

    private MyTimeUtility.ICallbackActivity mICallbackActivity;

    private LoginFragment.ICallbackLogin mICallbackLogin;

    //Badge
    private TextView tvOfferBadge, tvBasketBadge;

    /**
     * Elapsed-realtime stamp of the last accepted multi product search tap. A tap less than
     * WAIT_TIME after it is ignored: accepted at 10000 ms, a tap at 11500 gives 1500 < 2000 and is
     * dropped, while one at 12100 is accepted.
     */
    private long lastClickTime = 0;
    private static final long WAIT_TIME = 2000L;

    /**
     * Entry point, to be called once with the hosting activity. With a null activity or toolbar
     * nothing is set, so every later method stays a no-op. setupDrawer runs first because the
     * click listener bound in setupDrawerItems returns false until myTimeUtility and
     * myTimeFragmentManager exist.
     */
    public void createDrawer(Activity activity, Toolbar toolbar) {
        if (activity == null || toolbar == null) {
            return;
        }

        // Casting all four interfaces here makes an activity that lacks one fail at setup, with a
        // message listing every required interface, instead of at the first menu click.
        try {

            //Init interfaces
            this.mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
            this.mICallbackDialog = (MyTimeUtility.ICallbackDialog) activity;
            this.mICallbackActivity = (MyTimeUtility.ICallbackActivity) activity;
            this.mICallbackLogin = (LoginFragment.ICallbackLogin) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + " must implement MyTimeToolbarManager.ICallbackToolbar, MyTimeUtility.ICallbackDialog, MyTimeUtility.ICallbackActivity and LoginFragment.ICallbackLogin!");
        }

        this.setupDrawer(activity, toolbar);
        this.setupDrawerItems(activity);
    }

    /**
     * Creates the utility and a fragment manager that places fragments in framelayout_content,
     * then builds the toggle and attaches it as the drawer listener.
     */
    private void setupDrawer(final Activity activity, final Toolbar toolbar) {
        if (activity == null || toolbar == null) {
            return;
        }

        //Init custom Helper
        myTimeUtility = new MyTimeUtility();
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);

        //Get drawer object
        mDrawerLayout = activity.findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, toolbar, R.string.content_description_navi_menu_open, R.string.content_description_navi_menu_close) {

            // Rebuilding the options menu on open and close lets the toolbar menu follow the
            // drawer state. The isActivityValid check keeps a finishing activity from being
            // touched.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (myTimeUtility.isActivityValid(activity)) {
                    activity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (myTimeUtility.isActivityValid(activity)) {
                    activity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle); //Set the action bar toggle to be the drawer listener
        // syncState is posted to the drawer's message queue, so it runs after this setup returns
        // rather than in the middle of it.
        mDrawerLayout.post(() -> {
            //Synchronize drawer arrow icon state with the state of the drawer
            mDrawerToggle.syncState(); //Synchronize the state of the drawer indicator/ menu button with the linked DrawerLayout.
        });
    }

    /**
     * Recomputes the menu from the current login and basket state and can be called again at any
     * time. With 3 basket products it shows the full icon and a visible badge reading 3; with 0 it
     * shows the empty icon and hides the badge, leaving its old text. A guest counts as logged in,
     * so logout is shown and login and signup are hidden, but my account and settings are then
     * hidden as well. Settings is changed only in the guest case.
     */
    public void updateDrawerItems(Activity activity) {
        if (activity == null || mNavigationView == null) {
            return;
        }

        boolean isLoggedIn = UserLoginManager.getInstance().getCustomer().isLoggedIn();
        boolean isGuestLoggedIn = UserLoginManager.getInstance().getCustomer().isGuestLoggedIn();

        if (BasketManager.getInstance().getBasketProductSize() > 0) {
            mNavigationView.getMenu().findItem(R.id.nav_basket).setIcon(R.drawable.ic_nav_basket_full); //Full shopping basket
            setVisibleBasketBadge(true);
            setBasketBadgeValue(BasketManager.getInstance().getBasketProductSize());
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_basket).setIcon(R.drawable.ic_nav_basket_empty); //Empty shopping basket
            setVisibleBasketBadge(false);
        }

        MenuItemCompat.setContentDescription(mNavigationView.getMenu().findItem(R.id.nav_customer_support), activity.getString(R.string.speech_text_customer_service));

        mNavigationView.getMenu().findItem(R.id.nav_my_combi).setVisible(false);
        mNavigationView.getMenu().findItem(R.id.nav_brochure).setVisible(false);
        mNavigationView.getMenu().findItem(R.id.nav_login).setVisible(!isLoggedIn); //Show the login button, only if not logged in
        mNavigationView.getMenu().findItem(R.id.nav_signup).setVisible(!isLoggedIn); //Show the signup button, only if not logged in
        mNavigationView.getMenu().findItem(R.id.nav_logout).setVisible(isLoggedIn); //Show the signout button, only if logged in
        mNavigationView.getMenu().findItem(R.id.nav_my_combi).setVisible(false);
        mNavigationView.getMenu().findItem(R.id.nav_my_account).setVisible(isLoggedIn); //Show the my account button, only if logged in

        if (isGuestLoggedIn) { //If a guest logged in, hide the my account and settings button
            mNavigationView.getMenu().findItem(R.id.nav_my_account).setVisible(false);
            mNavigationView.getMenu().findItem(R.id.nav_settings).setVisible(false);
        }

        //Finally notify all child views, that the data has changed
        final int viewCount = mNavigationView.getChildCount();
        // Only ListView children are refreshed: the adapter is unwrapped from its
        // HeaderViewListAdapter and the inner BaseAdapter is told its data changed, so the menu
        // list redraws with the new icons and visibility.
        for (int i = 0; i < viewCount; i++) {
            final View view = mNavigationView.getChildAt(i);

            if (view instanceof ListView) {
                final ListView listView = (ListView) view;
                ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Badges are the textview_badge children of the action views of the offers and basket items;
     * the setters below update those two views.
     */
    private void setupDrawerItems(Activity activity) {
        if (activity == null) {
            return;
        }

        //instantiate the navigation menu view
        mNavigationView = activity.findViewById(R.id.navigationView); //list of items inside drawer layout - nav menu

        //Find offer and basket menu item and his child view textview badge
        tvOfferBadge = mNavigationView.getMenu().findItem(R.id.nav_offers).getActionView().findViewById(R.id.textview_badge);
        tvBasketBadge = mNavigationView.getMenu().findItem(R.id.nav_basket).getActionView().findViewById(R.id.textview_badge);

        //Setup click events to respond to user selection
        mNavigationView.setNavigationItemSelectedListener(item -> {
            // Both helpers are created by setupDrawer; without them the click is ignored and the
            // drawer stays open.
            if (myTimeUtility == null || myTimeFragmentManager == null) {
                return false;
            }

            //Get title of menu item
            String title = String.valueOf(item.getTitle());

            //Reset the flags in MainActivity
            MainActivity.isLoginFragmentOpenedFromBasket = false;
            // These MainActivity flags are cleared on every selection, so no earlier entry path
            // (basket, app shortcut) survives a drawer navigation.
            MainActivity.isLoginFragmentOpenedFromAppShortcutOrder = false;
            MainActivity.isLoginFragmentOpenedFromAppShortcutLoyaltyPoints = false;
            MainActivity.isProductDetailFragmentRefreshWithLp = false;

            //Close keyboard
            myTimeUtility.closeKeyboard(activity);

            //Clear fragment back stack and StackArray in ToolbarManager
            if (!title.equals(activity.getString(R.string.nav_basket)) && !title.equals(activity.getString(R.string.nav_multi_product_search))) {
                // Basket and multi product search keep the back stack and toolbar titles, so they
                // open above the current screen; every other item starts a fresh stack.
                myTimeFragmentManager.clearFragmentStack(activity);
                mICallbackToolbar.clearAppBarTitlesStack();
            }

            // Items are matched by title text against string resources, not by menu id. A title
            // that matches no branch still resets the flags, may clear the stack, and closes the
            // drawer. Shop and offers open the same catalog fragment with the same title and
            // differ only in the last argument, 0 or 1.
            if (title.equals(activity.getString(R.string.nav_shop))) {
                //Set first tag in catalog fragment
                myTimeFragmentManager.openFragment(activity, CatalogFragment.newInstance("210000000", activity.getResources().getString(R.string.toolbar_title_shop), 0), false);
                mICallbackToolbar.changeToolbarTitle(title, false);
            } else if (title.equals(activity.getString(R.string.nav_offers))) {
                //Set second tag in catalog fragment
                myTimeFragmentManager.openFragment(activity, CatalogFragment.newInstance("210000000", activity.getResources().getString(R.string.toolbar_title_shop), 1), false);
                mICallbackToolbar.changeToolbarTitle(title, false);
            } else if (title.equals(activity.getString(R.string.nav_basket))) {
                mICallbackActivity.openBasketFragment();
            } else if (title.equals(activity.getString(R.string.nav_favoritelist))) {
                // Three outcomes: not logged in opens the sign-in dialog, a guest gets the guest
                // dialog, and only a regular customer reaches the favorite list.
                if (UserLoginManager.getInstance().getCustomer().isLoggedIn()) {
                    if (UserLoginManager.getInstance().getCustomer().isGuestLoggedIn()) {
                        mICallbackDialog.openGuestFavoriteDialog();
                    } else {
                        myTimeFragmentManager.openFragment(activity, new FavoriteListFragment(), false);
                        mICallbackToolbar.changeToolbarTitle(title, false);
                    }
                } else {
                    mICallbackDialog.openSiginFavoriteDialog();
                }
            } else if (title.equals(activity.getString(R.string.nav_brochure))) {
                // With a stored favourite market its brochure website opens directly; otherwise
                // the market finder is opened so one can be chosen.
                Market favorMarket = MarketFinderActivity.getFavorMarket();

                if (favorMarket != null) {
                    MarketFinderActivity.openBrochureWebsite(activity, favorMarket,true);
                } else {
                    mICallbackActivity.openMarketFinder();
                }
            } else if (title.equals(activity.getString(R.string.nav_multi_product_search))) {
                // Debounce against repeated taps; returning early also skips closing the drawer.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < WAIT_TIME) {
                    return false;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                mICallbackActivity.openMultiProductSearchFragment();
            } else if (title.equals(activity.getString(R.string.nav_signin))) {
                // The menu is refreshed before the login fragment opens so the visible items match
                // the current login state.
                this.updateDrawerItems(activity);
                myTimeFragmentManager.openFragment(activity, new LoginFragment(), false);
                mICallbackToolbar.changeToolbarTitle(title, false);
            } else if (title.equals(activity.getString(R.string.nav_signup))) {
                myTimeFragmentManager.openFragment(activity, new CreateCustomerFragment(), false);
                mICallbackToolbar.changeToolbarTitle(title, false);
            } else if (title.equals(activity.getString(R.string.nav_logout))) {
                // Logout comes before updateDrawerItems, so the refresh reads the logged-out state
                // and shows login and signup again; the title falls back to the shop title.
                mICallbackLogin.logout();
                this.updateDrawerItems(activity);
                mICallbackToolbar.changeToolbarTitle(R.string.toolbar_title_shop, false);
            } else if (title.equals(activity.getString(R.string.nav_settings))) {
                myTimeFragmentManager.openFragment(activity, new SettingsFragment(), false);
                mICallbackToolbar.changeToolbarTitle(title, false);
            } else if (title.equals(activity.getString(R.string.nav_imprint))) {
                myTimeFragmentManager.openFragment(activity, CustomWebViewFragment.newInstance(UrlManager.URL_IMPRINT), false);
                mICallbackToolbar.changeToolbarTitle(title, false);
            } else if (title.equals(activity.getString(R.string.nav_my_account))) {
                //Set first tag in custom grid fragment
                myTimeFragmentManager.openFragment(activity, CustomGridFragment.newInstance(0), false);
                mICallbackToolbar.changeToolbarTitle(title, false);
            } else if (title.equals(activity.getString(R.string.nav_customer_support))) {
                //Set third tag in custom grid fragment
                myTimeFragmentManager.openFragment(activity, CustomGridFragment.newInstance(2), false);
                mICallbackToolbar.changeToolbarTitle(title, false);
            } else if (title.equals(activity.getString(R.string.nav_my_combi))) {
                //Set second tag in custom grid fragment
                myTimeFragmentManager.openFragment(activity, CustomGridFragment.newInstance(1), false);
                mICallbackToolbar.changeToolbarTitle(title, false);
            }

            //Close drawer
            this.closeDrawer();
            // Returning false means NavigationView does not mark the tapped item as selected.
            return false;
        });
    }

    /**
     * True only when the start drawer is fully open. While it is sliding it is visible but not
     * open, so this returns false.
     */
    public boolean isDrawerOpen() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            return mDrawerLayout.isDrawerOpen(GravityCompat.START);
        }

        return false;
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks swipe opening; unlocking restores
     * normal gestures.
     */
    public void setDrawerLock(boolean isLocked) {
        if (mDrawerLayout == null) {
            return;
        }

        if (isLocked) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * The badge setters below do nothing until setupDrawerItems has found the badge views; a
     * hidden badge uses GONE, so it takes no space.
     */
    public void setVisibleOfferBadge(boolean isVisible) {
        if (tvOfferBadge != null) {
            tvOfferBadge.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisibleBasketBadge(boolean isVisible) {
        if (tvBasketBadge != null) {
            tvBasketBadge.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOfferBadgeValue(int badgeValue) {
        if (tvOfferBadge != null) {
            tvOfferBadge.setText(String.valueOf(badgeValue));
        }
    }

    public void setBasketBadgeValue(int badgeValue) {
        if (tvBasketBadge != null) {
            tvBasketBadge.setText(String.valueOf(badgeValue));
        }
    }
}
