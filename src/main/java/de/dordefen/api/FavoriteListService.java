/*
 * Declares Retrofit calls that manage favourite lists and their items, each returning an
 * unexecuted Call with a raw Gson response.
 */
package de.dordefen.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FavoriteListService {

    @POST("/api/v1/favouritelist/list")
    Call<JsonElement> favoriteFetchAll(@Body JsonElement postData);

    @POST("/api/v1/favourites/getlist")
    Call<JsonElement> favoriteFetchOne(@Body JsonElement postData);

    /**
     * favoriteCreate and favoriteRename post to the same save endpoint, so whether a list is
     * created or renamed is decided by the body the caller builds.
     */
    @POST("/api/v1/favouritelist/save")
    Call<JsonElement> favoriteCreate(@Body JsonElement postData);

    @POST("/api/v1/favouritelist/save")
    Call<JsonElement> favoriteRename(@Body JsonElement postData);

    @POST("/api/v1/favouritelist/delete")
    Call<JsonElement> favoriteDelete(@Body JsonElement postData);

    @POST("/api/v1/favourites/item/add")
    Call<JsonElement> favoriteItemAdd(@Body JsonElement postData);

    @POST("/api/v1/favourites/item/delete")
    Call<JsonElement> favoriteItemDelete(@Body JsonElement postData);
}
