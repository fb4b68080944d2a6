/*
 * Declares Retrofit GETs for app version checks and shop settings, returning unexecuted Calls with
 * raw Gson responses.
 */
package de.dordefen.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface SettingsService {

    /**
     * The options map becomes the query parameters of the request.
     */
    @GET("/api/v1/mobile/version")
    Call<JsonElement> update(@QueryMap Map<String, String> options);

    @GET("/api/v1/mobile/getloyaltypointcategoryid")
    Call<JsonElement> loyaltyPoints();

    @GET("/api/v1/mobile/rmastatus")
    Call<JsonElement> rmaLabel();


}
