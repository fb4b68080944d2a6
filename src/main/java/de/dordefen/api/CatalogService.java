/*
 * Declares Retrofit calls for product, category, filter and search lookups, each returning an
 * unexecuted Call with the response as a raw Gson tree.
 */
package de.dordefen.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface CatalogService {

    @POST("/api/v1/mobile/url")
    Call<JsonElement> actionFetch(@Body JsonElement postData);

    @GET("/api/v1/mobile/product")
    Call<JsonElement> productFetch(@QueryMap Map<String, String> options);

    /**
     * Unlike the other paths here, this one does not sit under the /api/v1 prefix.
     */
    @GET("/json/category")
    Call<JsonElement> categoryDescriptionFetch(@QueryMap Map<String, String> options);

    /**
     * filterFetch is overloaded on one path: this variant sends the filter as GET query
     * parameters, and the next one posts it as a JSON body.
     */
    @GET("/api/v1/mobile/filter")
    Call<JsonElement> filterFetch(@QueryMap Map<String, String> options);

    @POST("/api/v1/mobile/filter")
    Call<JsonElement> filterFetch(@Body JsonElement postData);

    @POST("/api/v1/mobile/search")
    Call<JsonElement> ProductNameSearch(@Body JsonElement postData);

    @POST("/api/v1/mobile/scanner")
    Call<JsonElement> ProductEanSearch(@Body JsonElement postData);

    @POST("/appapi/portal/v1/categorybanner")
    Call<JsonElement> CatalogOrProductFetch(@Body JsonElement postData);

    @GET("/api/v1/mobile/interpretsearchphrase")
    Call<JsonElement> interpretSearchPhraseFetch(@QueryMap Map<String, String> options);

}
