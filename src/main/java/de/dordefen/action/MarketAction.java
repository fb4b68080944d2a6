/*
 * Fetches the list of markets from the shop through MarketService. The service is created along
 * with the single instance on the first getInstance call, and the response reaches the caller's
 * Retrofit callback asynchronously.
 */
package de.dordefen.action;

import com.google.gson.JsonElement;

import de.dordefen.api.MarketService;
import de.dordefen.api.ServiceGenerator;
import de.dordefen.helper.UrlManager;

import retrofit2.Callback;

public class MarketAction {
    private final String TAG = this.getClass().getName();
    private static MarketAction mInstance;
    private static MarketService mMarketService;

    public static MarketAction getInstance() {
        if (mInstance == null) {
            mMarketService = ServiceGenerator.createService(MarketService.class, UrlManager.SHOP_URL);
            mInstance = new MarketAction();
        }
        return mInstance;
    }

    public void getMarkets(Callback<JsonElement> callback) {
        mMarketService.getMarkets().enqueue(callback);
    }
}
