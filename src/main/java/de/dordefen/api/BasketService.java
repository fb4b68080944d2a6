/*
 * Declares Retrofit calls for the shopping cart and a few checkout settings. Each method builds
 * one HTTP request and returns an unexecuted Call that yields the raw Gson tree, so callers must
 * execute or enqueue it and then read the fields themselves.
 */
package de.dordefen.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface BasketService {

    @GET("/api/v1/cart/getlist")
    Call<JsonElement> basketfetch(@QueryMap Map<String, String> options);

    @POST("/api/v1/cart/item/add")
    Call<JsonElement> basketProductAdd(@Body JsonElement postData);

    @POST("/api/v1/cart/item/delete")
    Call<JsonElement> basketProductDelete(@Body JsonElement postData);

    @POST("/api/v1/cart/items/delete")
    Call<JsonElement> basketProductDeleteAll(@Body JsonElement postData);

    @POST("/api/v1/favourites/cart/move")
    Call<JsonElement> basketToFavoriteList(@Body JsonElement postData);

    /**
     * Voucher changes are sent as GET requests, so their input travels in the query string built
     * from the options map rather than in a JSON body.
     */
    @GET("/api/v1/cart/voucher/add")
    Call<JsonElement> basketVoucherAdd(@QueryMap Map<String, String> options);

    @GET("/api/v1/cart/voucher/remove")
    Call<JsonElement> basketVoucherRemove(@QueryMap Map<String, String> options);


    @POST("/api/v1/moincard/number/save")
    Call<JsonElement> moinCardCustomerNumberSave(@Body JsonElement postData);

    @POST("/api/v1/shiftdeliverydate")
    Call<JsonElement> shiftedDeliveryDateChange(@Body JsonElement postData);

    @POST("/api/v1/postalcode/save")
    Call<JsonElement> postalCodeSave(@Body JsonElement postData);
}
