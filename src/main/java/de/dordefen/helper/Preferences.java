/*
 * Wraps the app's default SharedPreferences behind static write, read, remove and contains helpers
 * keyed by the string constants below. createPreferences must be called on the singleton with a
 * Context first. Until then every write and remove silently does nothing, reads return the
 * caller's default (null for the KeyAccount read), and contains reports false. The handle lives in
 * one static field, so all callers share it once it is set.
 */
package de.dordefen.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import de.dordefen.model.KeyAccount;

public class Preferences {

    /**
     * These values are the stored key names, so changing one leaves any data saved under the old
     * name unreachable.
     */
    public static String FIRST_APP_START = "firstAppStart";
    public static String LAST_USED_APP = "lastUsedApp";
    public static String USERNAME = "username";
    public static String PASSWORD = "password";
    public static String COOKIE_STRING = "cookieString";
    public static String USER_CUSTOMER_ID = "userCustomerId";
    public static String SAVE_POSTAL_CODE = "savePostalCode";
    public static String ACCESSKEY = "accesskey";
    public static String ASKED_MY_LOCATION = "askmylocation";
    public static String FAVOR_MARKET = "googlemapsfavormarket";
    public static String CAMPAIGN = "merchantId";
    public static String PREF_KEY_GOOGLEANALYTICS = "googleAnalytics";
    public static String USER_LEARNED_DRAWER = "userLearnedDrawer";
    public static String USER_IS_KNOWN_CUSTOMER = "userIsKnownCustomer";
    public static String USERFIRSTNAME = "uFirstname";
    public static String USERLASTNAME = "uLastname";
    public static String NOTIFICATION_BASKET = "basketNotification";
    public static String PUSH_DEVICE_ID = "pushDeviceId";
    public static String PUSH_ASK_PERMISSION = "pushAskPermissionV1";
    public static String PUSH_USER_PERMISSION_APPROVED = "pushEnabled";
    public static String PUSH_APP_LAUNCHES = "pushAppCountLaunchesV1";
    public static String PUSH_APP_SAVE_TITLE ="pushAppSaveTitleV1";
    public static String PUSH_APP_SAVE_MESSAGE ="pushAppSaveMessageV1";
    public static String RATE_APP_LAUNCHES = "rateAppCountLaunchesV2";
    public static String RATE_BROCHURE_AMOUNT = "rateBrochureAmountV1";
    public static String RATE_LAST_USEFUL_DAY = "rateLastUsefulTimeV1";
    public static String RATE_USEFUL_TIME_REACHED = "rateUsefulTimeReachedV1";
    public static String RATE_ORDER_AMOUNT = "rateOrderAmountV1";
    public static String KEY_ACCOUNT = "keyAccountUser";
    public static String RAW_REFERRER = "rawReferrer";
    public static String LOYALTY_POINTS_CAT_ID = "loyaltyPointsCatId";
    public static String RMA_VISIBLE = "RMAVisible";
    public static String RMA_PRODUCT_SKU = "RMAProductIdv2";

    /**
     * Set only by createPreferences and null before that call, which is why every helper checks it
     * first.
     */
    private static SharedPreferences mSharedPreferences;
    private static Preferences mInstance;

    private Preferences() {}

    /**
     * Synchronized so concurrent first calls create a single instance. The instance holds no state
     * of its own; its role is to reach createPreferences.
     */
    public static synchronized Preferences getInstance(){
        if(mInstance == null){
            mInstance = new Preferences();
        }
        return mInstance;
    }

    /**
     * Calling this again replaces the shared handle. getDefaultSharedPreferences returns the same
     * default file for any Context of the app.
     */
    public void createPreferences(Context context){
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveToPreferences(String key, String value) {

        // The write is dropped rather than queued, so values saved before createPreferences are
        // lost.
        if(mSharedPreferences == null){
            return;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure.
        editor.apply();
    }

    public static void saveToPreferences(String key, boolean value) {

        if(mSharedPreferences == null){
            return;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void saveToPreferences(String key, int value) {

        if(mSharedPreferences == null){
            return;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveToPreferences(String key, long value) {

        if(mSharedPreferences == null){
            return;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * A key stored with another type makes SharedPreferences throw ClassCastException instead of
     * returning the default.
     */
    public static int readFromPreferences(String key, int defaultValue){
        if(mSharedPreferences == null){
            return defaultValue;
        }

        return mSharedPreferences.getInt(key, defaultValue);
    }

    public static long readFromPreferences(String key, long defaultValue){
        if(mSharedPreferences == null){
            return defaultValue;
        }

        return mSharedPreferences.getLong(key, defaultValue);
    }

    public static synchronized String readFromPreferences(String key, String defaultValue){
        if(mSharedPreferences == null){
            return defaultValue;
        }

        return mSharedPreferences.getString(key,defaultValue);
    }

    public static synchronized boolean readFromPreferences(String key, boolean defaultValue){
        if(mSharedPreferences == null) {
            return defaultValue;
        }

        return mSharedPreferences.getBoolean(key,defaultValue);
    }

    /**
     * Expects a KeyAccount stored as a JSON string, which callers must write themselves through
     * the String overload. A missing key or an empty value yields null, and text that is not valid
     * JSON makes Gson throw.
     */
    public static synchronized KeyAccount readFromPreferences(String key) {
        if(mSharedPreferences == null) {
            return null;
        }

        // Defaulting to "" sends a missing key and an empty stored string down the same null path.
        String keyAccountString = mSharedPreferences.getString(key, "");
        Gson gson = new Gson();
        KeyAccount keyAccount;
        if(keyAccountString.isEmpty()){
            return null;
        } else {
            keyAccount =  gson.fromJson(keyAccountString, KeyAccount.class);
        }
        return keyAccount;
    }

    /**
     * Follows the same rule as the writes: without a handle nothing is removed.
     */
    public static void removeFromPreferences(String key) {

        if(mSharedPreferences == null){
            return;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Answers true for a key of any stored type. Before createPreferences it answers false even if
     * the key exists on disk.
     */
    public static Boolean isInPreferences(String key){
        if(mSharedPreferences == null){
            return false;
        }
        return mSharedPreferences.contains(key);
    }
}
