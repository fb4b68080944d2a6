/*
 * Controls a single shared info banner in the app bar that shows the earliest delivery or pick-up
 * time for the user's postal code. create binds the banner, app bar, fragment container and
 * toolbar callback from an activity, and must run before the methods that touch those fields.
 * updateBannerStatus fetches a PostalCode asynchronously and passes it to changeBannerState to set
 * the icon and text. openOrCloseBannerWhenAllow shows the banner only on listed fragments, and the
 * banner's right button opens the postal code screen. Every public method except getInstance and
 * canPostalCodeFragmentShow returns early while isFeatureAvailable is false, which its shown body
 * always returns.
 */
package de.dordefen.helper.infoBanner;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.appbar.AppBarLayout;

import de.dordefen.R;
import de.dordefen.fragment.PostalCodeFragment;
import de.dordefen.helper.BasketManager;
import de.dordefen.helper.InstorePickingManager;
import de.dordefen.helper.MyTimeFragmentManager;
import de.dordefen.helper.MyTimeToolbarManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.Preferences;
import de.dordefen.model.basket.PostalCode;

import java.util.ArrayList;

/**
 * Manager to handle information displaying about the current state of the system
 */
public class InfoBannerManager {
    private final String TAG = getClass().getName();
    private final MyTimeUtility mMyTimeUtility = new MyTimeUtility();
    private AppBarLayout mAppBarLayout;
    private InfoBanner mInfoBanner;
    private MyTimeFragmentManager myTimeFragmentManager;
    private MyTimeToolbarManager.ICallbackToolbar mICallbackToolbar;

    /**
     * Simple class names of fragments on which the banner is shown. Only create fills it, so it is
     * empty until then, and each further create call appends the same names again; contains still
     * matches.
     */
    private final ArrayList<String> allowBannerShowList = new ArrayList<>();
    /**
     * Codes that isInPostalCodeRange accepts. Matching is exact string equality, so a code with
     * surrounding spaces or other formatting never matches.
     */
    private final ArrayList<String> mPostalCodeList = new ArrayList<String>() {{
        add("26133");
        add("27798");
        add("26209");
        add("26125");
        add("26122");
        add("26123");
        add("26131");
        add("26203");
        add("26121");
        add("26931");
        add("26129");
        add("26127");
        add("26180");
        add("26160");
        add("26188");
        add("26215");
        add("27804");
        add("26197");
        add("26939");
        add("27777");
        add("27801");
        add("26219");
        add("49681");
        add("26349");
        add("27809");
        add("26655");
        add("27793");
        add("26169");
        add("26919");
        add("27753");
        add("49685");
        add("27755");
        add("27243");
        add("27751");
        add("26316");
        add("27628");
        add("26676");
        add("27749");
        add("26345");
        add("49661");
        add("26689");
        add("49429");
        add("26936");
        add("27721");
        add("26935");
        add("49696");
        add("27711");
        add("26340");
        add("26683");
        add("27211");
        add("26670");
        add("26937");
        add("49424");
        add("49692");
        add("27612");
        add("49377");
        add("26954");
        add("49757");
        add("26847");
        add("27239");
        add("49688");
        add("26446");
        add("26446");
        add("26897");
        add("27726");
        add("26901");
        add("27729");
        add("49456");
        add("26842");
        add("26969");
        add("49699");
        add("26849");
        add("26452");
        add("26639");
        add("27616");
        add("49406");
        add("27572");
        add("49632");
        add("26835");
        add("26389");
        add("26382");
        add("26629");
        add("26384");
        add("26817");
        add("49393");
        add("49457");
        add("27339");
        add("26845");
        add("26419");
        add("27248");
        add("26386");
        add("49751");
        add("27251");
        add("49413");
        add("26903");
        add("49624");
        add("27321");
        add("49356");
        add("26904");
        add("27574");
        add("26388");
    }};

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private InfoBannerManager() {}

    /**
     * Holder idiom: the JVM initializes INSTANCE only when getInstance first touches Inner, so
     * construction is lazy and happens once without explicit locking.
     */
    private static class Inner {
        private static final InfoBannerManager INSTANCE = new InfoBannerManager();
    }

    public static InfoBannerManager getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * Create InfoBanner manager.
     *
     * @param activity activity.
     */
    public void create(final Activity activity) {
        // While the feature is off, no views are bound, so later view-touching methods must keep
        // their own null or feature checks.
        if (!isFeatureAvailable()) return;

        mAppBarLayout = activity.findViewById(R.id.appbar);
        mInfoBanner = activity.findViewById(R.id.mb_banner);
        myTimeFragmentManager = new MyTimeFragmentManager(R.id.framelayout_content);

        // The cast is checked here, when the banner is set up, so a wrong activity fails at once
        // with a clear message instead of later in openPostalCodeFragment.
        try {
            mICallbackToolbar = (MyTimeToolbarManager.ICallbackToolbar) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MyTimeToolbarManager.ICallbackToolbar!");
        }

        // Registered after the callback cast succeeds, because openPostalCodeFragment needs
        // mICallbackToolbar to set the toolbar title.
        mInfoBanner.setRightButtonListener(ibi -> openPostalCodeFragment(activity));
        allowBannerShowList.add("BasketFragment");
        allowBannerShowList.add("CatalogFragment");
    }

    /**
     * 1. If BasketManager has a postal code then check if the user already has made a change for this postal code. After this check if postcode is in range.
     * 2. If BasketManager has no postal code, check if the user has already made a change in Preferences.
     *
     * @return True if {@link PostalCodeFragment} can show.
     */
    public boolean canPostalCodeFragmentShow() {
        // Example: empty basket code and empty saved preference give true; basket code "12345",
        // which is not in the list, gives false whatever the preference holds. This method does
        // not check isFeatureAvailable.
        String basketPostalCode = BasketManager.getInstance().getPostalCode();

        // Check if BasketManager has a postal code
        if (basketPostalCode.isEmpty())
            return Preferences.readFromPreferences(Preferences.SAVE_POSTAL_CODE, "").isEmpty();
        else
            return isInPostalCodeRange(basketPostalCode) && Preferences.readFromPreferences(Preferences.SAVE_POSTAL_CODE, "").isEmpty();
    }

    /**
     * Change current BannerState.
     */
    private void changeBannerState(final PostalCode postalCode, final BannerState bannerState) {
        // The banner's own context is used, so the method needs create to have bound mInfoBanner;
        // an invalid context leaves the banner unchanged.
        final Context context = mInfoBanner.getContext();
        if (!mMyTimeUtility.isContextValid(context)) return;

        String prefix, date, message, postalCodeShortText;

        postalCodeShortText = postalCode.getMarketingText().getShortText(context);
        prefix = postalCode.getDatePrefix();

        // For delivery an empty date drops the formatted sentence and shows only the short
        // marketing text. Pick-up always formats with the date and time.
        if (BannerState.DELIVERY == bannerState) {
            date = postalCode.getEarliestDeliveryDate();
            message = !date.isEmpty() ? context.getString(R.string.desc_instore_picking_banner, postalCodeShortText, prefix, date) : postalCodeShortText;

            mInfoBanner.setIcon(R.drawable.tile_deliver);
            mInfoBanner.setMessage(message);
        } else if (BannerState.PICK_UP == bannerState) {
            date = postalCode.getEarliestDeliveryDateAndTime();
            message = context.getString(R.string.desc_instore_picking_banner, postalCodeShortText, prefix, date);

            mInfoBanner.setIcon(R.drawable.tile_pickup);
            mInfoBanner.setMessage(message);
        }
    }

    /**
     * Verify if postal code is in range.
     *
     * @return True if parameter postal code exists in the list of postal codes.
     */
    private boolean isInPostalCodeRange(final String postalCode) {
        // Null or empty input is rejected before the scan, so the loop only compares real values.
        if (postalCode == null || postalCode.isEmpty()) return false;

        for (final String value : mPostalCodeList)
            if (value.equals(postalCode))
                return true;
        return false;
    }

    /**
     * Open {@link PostalCodeFragment} at {@link MyTimeFragmentManager} container
     *
     * @param activity activity
     */
    public void openPostalCodeFragment(final Activity activity) {
        // Both checks are needed because the fragment manager and toolbar callback are set only by
        // create, which is itself gated by isFeatureAvailable.
        if (!mMyTimeUtility.isActivityValid(activity) || !isFeatureAvailable()) {
            return;
        }

        // Change ToolBar title
        mICallbackToolbar.changeToolbarTitle(activity.getString(R.string.toolbar_title_postalcode), true);
        // show PostalCodeFragment
        myTimeFragmentManager.openFragment(activity, new PostalCodeFragment(), true);
    }

    /**
     * Get PostalCode provided by Backend and update the banner with it.
     */
    public void updateBannerStatus() {
        if (!isFeatureAvailable()) return;

        // The result arrives through a callback, so the banner changes after this method has
        // returned.
        InstorePickingManager.getInstance().getBannerStatus(new InstorePickingManager.CallbackGetBannerStatus() {
            @Override
            public void getBannerStatusSuccess(PostalCode postalCode) {
                if (postalCode == null) return;

                // Only "collection" selects pick-up; "delivery" and any other mode fall back to
                // the delivery layout.
                if (postalCode.getDeliveryMode().equals("delivery"))
                    changeBannerState(postalCode, BannerState.DELIVERY);
                else if (postalCode.getDeliveryMode().equals("collection"))
                    changeBannerState(postalCode, BannerState.PICK_UP);
                else
                    changeBannerState(postalCode, BannerState.DELIVERY);
            }

            // A failure is ignored, so the banner keeps whatever icon and message it had before.
            @Override
            public void getBannerStatusFailure(String errorMessage) {
            }
        });
    }

    /**
     * Allow banner to open or close when Fragment is open or close.
     *
     * @param fragment fragment. This class only compares the {@link Class#getSimpleName()}.
     */
    public void openOrCloseBannerWhenAllow(final Object fragment) {
        if (mInfoBanner == null || !isFeatureAvailable()) return;

        // Only the simple name is compared, so two fragment classes with the same simple name in
        // different packages are treated alike.
        String currentFragment = fragment.getClass().getSimpleName();
        if (allowBannerShowList.contains(currentFragment))
            mInfoBanner.show();
        else
            mInfoBanner.dismiss();
    }

    /**
     * Collapse the app bar holding the InfoBanner
     */
    public void expandedBanner() {
        if (mAppBarLayout == null || !isFeatureAvailable()) return;

        // Passing false with animation collapses the app bar and hides the banner, despite the
        // method's name.
        mAppBarLayout.setExpanded(false, true);
    }

    /**
     * Gate checked by create, openPostalCodeFragment, updateBannerStatus,
     * openOrCloseBannerWhenAllow and expandedBanner. Returning true enables all of them.
     */
    public boolean isFeatureAvailable() {
        return false;
    }

    /**
     * Simple definition of banner states
     */
    public enum BannerState {
        /**
         * Selects the icon and date format in changeBannerState.
         */
        DELIVERY, PICK_UP
    }
}
