/*
 * Declares Retrofit calls that register or unregister a device for push messages and query its
 * push status, each posting a JSON body.
 */
package de.dordefen.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushService {

    @POST("/api/v1/mobile/pushregister")
    Call<JsonElement> pushRegistration(@Body JsonElement postData);

    @POST("/api/v1/mobile/pushunregister")
    Call<JsonElement> pushUnregistration(@Body JsonElement postData);

    @POST("/api/v1/mobile/getpushstatus")
    Call<JsonElement> pushStatus(@Body JsonElement postData);

}
