/*
 * Declares one Retrofit GET that fetches the market list as raw JSON.
 */
package de.dordefen.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MarketService {

    @GET("/markets.json")
    Call<JsonElement> getMarkets();

}
