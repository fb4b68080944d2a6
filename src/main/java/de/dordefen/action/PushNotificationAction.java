/*
 * Sends push registration, unregistration and status requests to the shop server through one
 * shared PushService. getInstance must be called first, because it creates the service together
 * with the single instance. Each method turns its input into a JsonElement with MyTimeJsonUtility
 * and enqueues the Retrofit call only when that result is non-null, so the outcome arrives later
 * at the caller's Callback. Unregistration and the status check send the same one-field body keyed
 * "regId" and do nothing for a null or empty id.
 */
package de.dordefen.action;

import com.google.gson.JsonElement;

import de.dordefen.api.PushService;
import de.dordefen.api.ServiceGenerator;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.UrlManager;
import de.dordefen.model.PushNotification;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class PushNotificationAction {

    private final String TAG = getClass().getName();
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static PushNotificationAction mInstance;

    /**
     * Static, so it is set exactly when mInstance is first created and is shared by every caller.
     */
    private static PushService mPushService;

    /**
     * The first call creates the service and then the instance, so mPushService is ready before
     * any method of the returned object runs; later calls return the same object.
     */
    public static PushNotificationAction getInstance() {
        if (mInstance == null) {
            mPushService = ServiceGenerator.createService(PushService.class, UrlManager.SHOP_URL);
            mInstance = new PushNotificationAction();
        }
        return mInstance;
    }

    /**
     * Push Registration.
     * Registriere das Gerät beim Push Server.
     */
    public synchronized void registration(PushNotification pushNotification, Callback<JsonElement> callback) {
        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        // The whole PushNotification object becomes the request body as serialized.
        JsonElement json = myTimeJsonUtility.serialize(pushNotification);

        // If serialization yields null, no request is sent and the callback is never called.
        if (json != null) {
            Call<JsonElement> request = mPushService.pushRegistration(json);
            request.enqueue(callback);
        }

    }

    /**
     * Push Unregistration.
     * De-registriere das Gerät vom Push Server.
     */
    public void unregistration(String regId, Callback<JsonElement> callback){

        // A null or empty id returns at once without calling the callback.
        if( regId != null && !regId.equals("")){

            Map<String, Object> jsonParams = new HashMap<>();
            MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
            jsonParams.put("regId", regId);
            JsonElement json = myTimeJsonUtility.serialize(jsonParams);
            if (json != null) {
                Call<JsonElement> request = mPushService.pushUnregistration(json);
                request.enqueue(callback);
            }
        }
    }

    /**
     * Push Check regId.
     * Überprüfe RegId auf Gültigkeit.
     */
    public void fetchRegistration(String regId, Callback<JsonElement> callback) {

        if( regId != null && !regId.equals("")) {

            Map<String, Object> jsonParams = new HashMap<>();
            MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
            jsonParams.put("regId", regId);
            JsonElement json = myTimeJsonUtility.serialize(jsonParams);
            if (json != null) {
                // Same body as unregistration; only the endpoint differs.
                Call<JsonElement> request = mPushService.pushStatus(json);
                request.enqueue(callback);
            }
        }
    }
}
