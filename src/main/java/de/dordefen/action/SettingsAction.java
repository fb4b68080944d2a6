/*
 * Queries the shop server for app settings: available updates, whether RMA is possible and whether
 * loyalty points are active. Every method enqueues a Retrofit call on a shared SettingsService, so
 * results arrive asynchronously at the given Callback, and getInstance must be called first to
 * create that service.
 */
package de.dordefen.action;

import com.google.gson.JsonElement;

import de.dordefen.api.ServiceGenerator;
import de.dordefen.api.SettingsService;
import de.dordefen.helper.UrlManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

public class SettingsAction {

    private final String TAG = getClass().getName();
    private static SettingsAction mInstance;

    private static SettingsService mSettingsService;

    /**
     * Creates the service and the instance on the first call; later calls return the same object.
     */
    public static SettingsAction getInstance() {
        if (mInstance == null) {
            mSettingsService = ServiceGenerator.createService(SettingsService.class, UrlManager.SHOP_URL);
            mInstance = new SettingsAction();
        }
        return mInstance;
    }

    /**
     * Prüfe ob ein update verfügbar ist.
     */
    public void checkForUpdates(Callback<JsonElement> callback, String appName) {

        HashMap<String, String> jsonParams = new HashMap<>();
        // The version code is fixed here, so the request always sends the string "150" together
        // with the app name.
        jsonParams.put("appVersionCode", String.valueOf(150));
        jsonParams.put("appName", appName);

        Call<JsonElement> request = mSettingsService.update(jsonParams);
        request.enqueue(callback);
    }


    /**
     * Prüfe ob die RMA möglich ist.
     */
    public void checkRMAAvailable(Callback<JsonElement> callback){

        // No request body; the server's answer goes unchanged to the callback.
        Call<JsonElement> request = mSettingsService.rmaLabel();
        request.enqueue(callback);
    }

    /**
     * Prüfe ob die Kundenbindung aktiv ist.
     * Loyalty Points on/off
     */
    public void checkLoyaltyPoints(Callback<JsonElement> callback){

        Call<JsonElement> request = mSettingsService.loyaltyPoints();
        request.enqueue(callback);
    }
}
