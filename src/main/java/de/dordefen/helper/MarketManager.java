/*
 * Loads the market list through MarketAction and keeps the last successful result for later reads.
 * fetchMarkets stores the caller's callback and starts the request. mCallbackMarket then reads
 * cookies, checks that the body is a JSON array, and deserializes it into Market objects. It
 * stores them via setMarkets and reports success or failure to the stored callback. getMarkets and
 * setMarkets share the list under the instance lock.
 */
package de.dordefen.helper;

import android.util.Log;

import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.action.MarketAction;
import de.dordefen.model.Market;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketManager
{
    private final String TAG = getClass().getName();

    private MarketManager() {}

    private static class Inner
    {
        /**
         * The holder class is initialized by the JVM only on the first getInstance call, giving
         * lazy, thread-safe creation of the single instance.
         */
        private static MarketManager INSTANCE = new MarketManager();
    }

    public static MarketManager getInstance()
    {
        return Inner.INSTANCE;
    }

    private MyTimeJsonUtility mMyTimeJsonUtility = new MyTimeJsonUtility();
    /**
     * Only one callback is kept, so a second fetchMarkets before the first response arrives
     * replaces it and both responses report to the newer caller.
     */
    private CallbackFetchMarkets mCallbackFetchMarkets;
    private ArrayList<Market> mMarkets = new ArrayList<>();

    //
    // Interfaces
    //

    public interface CallbackFetchMarkets
    {
        void fetchMarketsSuccess();
        void fetchMarketsFailure(String errorMessage);
    }

    //
    // Business Logic
    //

    public void fetchMarkets(CallbackFetchMarkets callbackFetchMarkets)
    {
        if (callbackFetchMarkets == null)
        {
            // No request is sent without a callback, since every response path calls it.
            return;
        }

        mCallbackFetchMarkets = callbackFetchMarkets;
        MarketAction.getInstance().getMarkets(mCallbackMarket);
    }

    private Callback<JsonElement> mCallbackMarket = new Callback<JsonElement>()
    {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
        {
            // Cookies are taken even from responses whose body is later rejected.
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            final JsonElement jsonElement = response.body();

            if (jsonElement == null || jsonElement.isJsonArray() == false || jsonElement.getAsJsonArray() == null || mMyTimeJsonUtility == null)
            {
                mCallbackFetchMarkets.fetchMarketsFailure("Ungueltige JSON-Struktur von den Maerkten erhalten!");
                return;
            }

            Market[] markets = mMyTimeJsonUtility.deserialize(jsonElement.getAsJsonArray(), Market[].class);

            // A null result is reported as failure and leaves the previously stored list in place.
            if (markets != null)
            {
                setMarkets(markets);
                mCallbackFetchMarkets.fetchMarketsSuccess();
            }
            else
            {
                mCallbackFetchMarkets.fetchMarketsFailure("Keine Marktdaten erhalten!");
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t)
        {
            String error;
            if (t.getMessage() != null)
            {
                error = t.getMessage();
            }
            else
            {
                // getClass() here names the anonymous callback class, not MarketManager.
                error = getClass().getName() + ": Unbekannter Fehler! (mCallbackMarket)";
            }

            mCallbackFetchMarkets.fetchMarketsFailure(error);

            if (MyTimeApplication.isDevMode)
            {
                Log.e(TAG, error);
            }
        }
    };

    private synchronized void setMarkets(Market[] markets)
    {
        // The field is replaced with a fresh list rather than changed in place, under the same
        // lock as getMarkets.
        mMarkets = new ArrayList<>(Arrays.asList(markets));
    }

    public synchronized ArrayList<Market> getMarkets()
    {
        if (mMarkets == null)
        {
            return new ArrayList<>();
        }
        return mMarkets;
    }
}
