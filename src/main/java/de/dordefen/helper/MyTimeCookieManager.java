/*
 * Keeps a shared list of cookie strings built from the shop server's Set-Cookie headers plus
 * cookies the app adds itself, and copies that list into the WebView cookie store and into one
 * preferences string. readCookiesFromResponse rebuilds the list from a Retrofit response, re-adds
 * the remembered visitor and basket cookies with the shop domain, appends the app's fixed cookies,
 * then copies everything to WebKit and saves it. loadCookies restores the list from the stored
 * newline-joined string and copies it to WebKit again. The list, the remembered cookies and the
 * WebKit manager are static, but the lock is an instance field, so callers share it only by going
 * through getInstance.
 */
package de.dordefen.helper;

import android.util.Log;
import android.webkit.CookieManager;

import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

@SuppressWarnings("ConstantConditions")
public class MyTimeCookieManager
{
    private final String TAG = getClass().getName();

    private static MyTimeCookieManager mInstance;
    /**
     * Creates the single instance lazily, without any synchronization of its own.
     */
    public static MyTimeCookieManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new MyTimeCookieManager();
        }
        return mInstance;
    }

    //region NORMAL COOKIE HANDLING

    private static CookieManager mCookieManager;
    /**
     * Caches the WebKit manager and turns cookie acceptance on at every call, so each caller gets
     * a manager that accepts cookies.
     */
    private static CookieManager getCookieManager()
    {
        if (mCookieManager == null)
        {
            mCookieManager = CookieManager.getInstance();
        }
        mCookieManager.setAcceptCookie(true);
        return mCookieManager;
    }

    /**
     * Reads WebKit's cookie header for the URL, not the internal list.
     */
    public String getCookies(String url)
    {
        synchronized (cookieLock)
        {
            return getCookieManager().getCookie(url);
        }
    }

    //endregion NORMAL COOKIE HANDLING

    //region COOKIE HANDLING TO BE SAVED INTO PREF

    private final Object cookieLock = new Object();

    /**
     * Clears WebKit, both remembered cookies and the list, but leaves the stored preference string
     * as it is, so a later loadCookies brings the old set back.
     */
    public void resetCookies()
    {
        synchronized (cookieLock)
        {
            getCookieManager().removeAllCookies(null);
            mLastBasketId = "";
            mVisitorID = "";
            mCookies.clear();
        }
    }

    public void transferCookiesToWebKitsCookieJar()
    {
        synchronized (cookieLock)
        {
            getCookieManager().removeAllCookies(null);
            getCookieManager().setAcceptCookie(true);
            for (String cookie : mCookies)
            {
                // Only the part before the first ";" is copied. For example, "visitorId=abc;
                // domain=x" gives the key visitorId and the value abc, and it is set for SHOP_URL.
                // The limit of 2 keeps any "=" inside the value. Entries without "=" are skipped.
                String[] cookieParts = cookie.split(";");
                String[] keyValue = cookieParts[0].split("=", 2);
                if (keyValue.length == 2)
                {
                    final String key = keyValue[0];
                    final String value = keyValue[1];

                    getCookieManager().setCookie(UrlManager.SHOP_URL, key + "=" + value);
                }
            }

            // Writes the cookie store to persistent storage.
            CookieManager.getInstance().flush();
        }
    }


    /**
     * Rebuilt on each response or load; later steps read it in insertion order.
     */
    private static final List<String> mCookies = new ArrayList<>();

    // latest visitor and basket cookies, re-added after every response
    private static String mVisitorID;
    private static String mLastBasketId;

    public void readCookiesFromResponse(Response<JsonElement> response)
    {
        synchronized (cookieLock)
        {
            // Only the visitor and basket cookies outlive this clear, through their static fields.
            mCookies.clear();

            // the Set-Cookie values carry no domain, so it is appended manually below
            Map<String, List<String>> cookieMap = response.headers().toMultimap();

            if (cookieMap.containsKey("Set-Cookie"))
            {
                ArrayList<String> tmp = (ArrayList<String>) cookieMap.get("Set-Cookie");
                if(tmp == null){
                    tmp = new ArrayList<>();
                    if(MyTimeApplication.isDevMode){
                        Log.e(TAG,"Vom Server konnte kein \"Set-Cookie\" eingelesen werden.");
                    }
                }

                for (String cookie : tmp)
                {
                    // A header containing "deleted" is dropped completely, so it neither updates
                    // the remembered values nor enters the list.
                    if (!cookie.contains("deleted"))
                    {
                        if (cookie.contains("visitorId"))
                        {
                            mVisitorID = cookie;
                        }
                        else if (cookie.contains("last_basket_id"))
                        {
                            mLastBasketId = cookie;
                        }
                        mCookies.add(cookie);
                    }
                }
            }

            // Appended even when this response already added the same cookie, so it can appear
            // twice. If the response lacked it, the value from an earlier response is used.
            if (mVisitorID != null && mVisitorID.length() > 0)
            {
                mCookies.add(mVisitorID + "; domain=" + UrlManager.SHOP_DOMAIN);
            }

            if (mLastBasketId != null && mLastBasketId.length() > 0)
            {
                mCookies.add(mLastBasketId + "; domain=" + UrlManager.SHOP_DOMAIN);
            }

            // Fixed cookies are added first so that the transfer and the save both include them.
            addHomemadeCookies();
            transferCookiesToWebKitsCookieJar();
            saveCookies();
        }
    }

    public void addHomemadeCookies()
    {
        synchronized (cookieLock)
        {
            mCookies.add("platform=android; domain=" + UrlManager.SHOP_DOMAIN);
            mCookies.add("device=" + MyTimeUtility.DEVICE + "; domain=" + UrlManager.SHOP_DOMAIN);
            mCookies.add("MerchantID=" + MyTimeUtility.MERCHANT_ID + "; domain=" + UrlManager.SHOP_DOMAIN);
            mCookies.add("appVersion=9.23.3; domain=" + UrlManager.SHOP_DOMAIN);
            mCookies.add("version=9.23.3; domain=" + UrlManager.SHOP_DOMAIN);
            mCookies.add("XDEBUG_SESSION=");
        }
    }

    /**
     * save cookies in preferences
     */
    public void saveCookies()
    {
        synchronized (cookieLock)
        {
            // Joins the cookies with newlines and no trailing one. For example, ["a=1","b=2"]
            // becomes "a=1\nb=2", which loadCookies splits back.
            final StringBuilder cookieStringBuilder = new StringBuilder();
            final int cookieCount = mCookies.size();
            for (int i = 0; i < cookieCount; i++)
            {
                final String cookie = mCookies.get(i);
                cookieStringBuilder.append(cookie);
                if (i < cookieCount - 1)
                {
                    cookieStringBuilder.append("\n");
                }
            }

            saveCookieInPref(cookieStringBuilder.toString());
        }
    }

    /**
     * load cookies from preferences
     */
    public void loadCookies()
    {
        synchronized (cookieLock)
        {
            final String cookieString = Preferences.readFromPreferences(Preferences.COOKIE_STRING, "");
            // An empty stored string splits into one empty entry, which the transfer skips because
            // it has no "=".
            final String[] cookies = cookieString.split("\n");
            mCookies.clear();
            mCookies.addAll(Arrays.asList(cookies));

            transferCookiesToWebKitsCookieJar();
        }
    }

    private final String SEPARATOR = "\n";

    /**
     * Null or empty input returns early, so an empty list never overwrites the stored string.
     */
    public void saveCookieInPref(String cookie)
    {
        if (cookie == null)
        {
            return;
        }
        if (cookie.isEmpty())
        {
            return;
        }

        synchronized (cookieLock)
        {
            Preferences.saveToPreferences(Preferences.COOKIE_STRING, cookie);
        }
    }

    /**
     * @return "cookie1 cookie2 cookie3"
     */
    public String loadCookieFromPref()
    {
        synchronized (cookieLock)
        {
            String cookies = Preferences.readFromPreferences(Preferences.COOKIE_STRING, "");
            // Turns the stored newlines into spaces, so "a=1\nb=2" becomes "a=1 b=2".
            cookies = cookies.replaceAll(SEPARATOR, " ");
            return cookies;
        }
    }

    public void removeCookieInPref()
    {
        synchronized (cookieLock)
        {
            Preferences.removeFromPreferences(Preferences.COOKIE_STRING);
        }
    }

    //endregion COOKIE HANDLING TO BE SAVED INTO PREF
}
