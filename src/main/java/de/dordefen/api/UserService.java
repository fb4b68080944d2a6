/*
 * Declares Retrofit calls for account sessions, registration, orders, customer-service mail and
 * shop features. Each returns an unexecuted Call whose raw Gson response the caller parses, so no
 * request is sent until the Call is executed or enqueued.
 */
package de.dordefen.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface UserService {

    @POST("/api/v1/mobile/authenticate")
    Call<JsonElement> login(@Body JsonElement postData);

    @GET("/api/v1/mobile/unauthenticate")
    Call<JsonElement> logout();

    @GET("/api/v1/mobile/getloginstatus")
    Call<JsonElement> getIsLoggedIn();

    @POST("/api/v1/mobile/changepassword")
    Call<JsonElement> changePassword(@Body JsonElement postData);

    @POST("/api/v1/mobile/register")
    Call<JsonElement> createCustomer(@Body JsonElement postData);

    @GET("/api/v1/mobile/ordercount")
    Call<JsonElement> orderCount();

    @POST("/api/v1/mobile/orders")
    Call<JsonElement> allOrdersFetch(@Body JsonElement postData);

    @POST("/api/v1/mobile/ordertracking")
    Call<JsonElement> oneOrderFetch(@Body JsonElement postData);

    /**
     * ordersDetailsFetch and ordersProductsFetch post to the same orderdetails endpoint and differ
     * only in name, so the same body gets the same response from either.
     */
    @POST("/api/v1/mobile/orderdetails")
    Call<JsonElement> ordersDetailsFetch(@Body JsonElement postData);

    @POST("/api/v1/mobile/orderdetails")
    Call<JsonElement> ordersProductsFetch(@Body JsonElement postData);

    @POST("/api/v1/mobile/cancelorder")
    Call<JsonElement> orderCancel(@Body JsonElement postData);

    /**
     * This is sent as GET, so the message fields travel as query parameters taken from the options
     * map.
     */
    @GET("/api/v1/mobile/sendmailtocustomerservice")
    Call<JsonElement> sendMessageToCustomerService(@QueryMap Map<String, String> options);

    @POST("/api/v1/topseller/list")
    Call<JsonElement> topsellerFetch(@Body JsonElement postData);

    @GET("/api/v1/mobile/getshopfeatures")
    Call<JsonElement> shopFeaturesFetch();
}
