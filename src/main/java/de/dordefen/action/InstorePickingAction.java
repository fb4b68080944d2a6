/*
 * Sends the in-store pickup settings to the shop: it reads the banner status and saves postal
 * code, delivery mode and pickup store. Each setter wraps its single argument in a one-key map,
 * serializes it to JSON and enqueues the InstorePickingService call only when serialization
 * returns non-null. The service and the instance are created together on the first getInstance
 * call.
 */
package de.dordefen.action;

import com.google.gson.JsonElement;

import de.dordefen.api.InstorePickingService;
import de.dordefen.api.ServiceGenerator;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.UrlManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Callback;

public class InstorePickingAction {
    private final String TAG = this.getClass().getName();
    private static InstorePickingAction mInstance;
    private static InstorePickingService mInstorePickingService;

    public static InstorePickingAction getInstance() {
        if (mInstance == null) {
            mInstorePickingService = ServiceGenerator.createService(InstorePickingService.class, UrlManager.SHOP_URL);
            mInstance = new InstorePickingAction();
        }
        return mInstance;
    }

    public void getBannerStatus(Callback<JsonElement> callback) {
        // Needs no parameters or body. The status comes back only through the callback.
        mInstorePickingService.bannerStatusGet().enqueue(callback);
    }

    public void savePostalCode(String postalCode, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("postalCode", postalCode);

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mInstorePickingService.postalCodeSave(json).enqueue(callback);
        }
    }

    public void setDeliveryType(String deliveryMode, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        urlMap.put("deliveryMode", deliveryMode);

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mInstorePickingService.deliveryTypeSet(json).enqueue(callback);
        }
    }

    public void setPickUpMarket(String storeAcronym, Callback<JsonElement> callback) {
        Map<String, String> urlMap = new HashMap<String, String>();
        MyTimeJsonUtility mju = new MyTimeJsonUtility();

        // The store is identified by its acronym, sent under the key "storeAcronym".
        urlMap.put("storeAcronym", storeAcronym);

        JsonElement json = mju.serialize(urlMap);
        if (json != null) {
            mInstorePickingService.pickUpMarketSelect(json).enqueue(callback);
        }
    }
}
