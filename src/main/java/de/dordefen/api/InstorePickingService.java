/*
 * Declares Retrofit calls for choosing a pickup store and a delivery mode, each returning an
 * unexecuted Call with a raw Gson response.
 */
package de.dordefen.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface InstorePickingService {

    @POST("/api/v1/banner/status")
    Call<JsonElement> bannerStatusGet();

    @POST("/api/v1/store/select")
    Call<JsonElement> pickUpMarketSelect(@Body JsonElement postData);

    @POST("/api/v1/deliverymode/choose")
    Call<JsonElement> deliveryTypeSet(@Body JsonElement postData);

    /**
     * Same path as BasketService.postalCodeSave.
     */
    @POST("/api/v1/postalcode/save")
    Call<JsonElement> postalCodeSave(@Body JsonElement postData);

}
