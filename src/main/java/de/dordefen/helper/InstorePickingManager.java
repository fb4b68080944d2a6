/*
 * Sends several in-store-picking requests through a process-wide singleton and turns the raw JSON
 * replies into typed results for the caller's callbacks. Each public method stores the caller's
 * callback in a field and hands a fixed Retrofit callback to InstorePickingAction. When the reply
 * arrives, that Retrofit callback first passes the response to MyTimeCookieManager, then checks
 * the JSON shape under "data" and calls the stored success or failure method. Only one caller
 * callback is kept per request kind, so a second call before the first reply replaces it, and any
 * reply arriving afterwards goes to the newer caller. A null callback makes a method return
 * without sending anything.
 */
package de.dordefen.helper;

import android.util.Log;

import com.google.gson.JsonElement;

import de.dordefen.MyTimeApplication;
import de.dordefen.action.InstorePickingAction;
import de.dordefen.model.Market;
import de.dordefen.model.basket.PostalCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("WeakerAccess")
public class InstorePickingManager
{
    /**
     * Log tag taken from the outer class and shared by all four Retrofit callbacks; it is used
     * only in dev mode.
     */
    private final String TAG = getClass().getName();

    /**
     * Values that the server's "deliveryMode" is compared against; setDeliveryType reports only
     * these two constants on success.
     */
    public static final String DELIVERY_TYPE_PICK_UP = "collection";
    public static final String DELIVERY_TYPE_DELIVER = "delivery";

    /**
     * Caller callbacks for the request in flight; each one is overwritten on every call to its
     * public method and read when the reply arrives.
     */
    private CallbackGetBannerStatus mCallbackGetBannerStatusExt;
    private CallbackSavePostalCode mCallbackSavePostalCodeExt;
    private CallbackSetDeliveryType mCallbackSetDeliveryTypeExt;
    private CallbackSetPickUpMarket mCallbackSetPickUpMarketExt;

    private final MyTimeJsonUtility mMyTimeJsonUtility = new MyTimeJsonUtility();

    // SINGLETON CONSTRUCTION
    private InstorePickingManager() {}

    /**
     * Holder class: INSTANCE is created on the first access from getInstance, and JVM class
     * initialisation makes that creation happen exactly once.
     */
    private static class Inner
    {
        private static final InstorePickingManager INSTANCE = new InstorePickingManager();
    }

    public static InstorePickingManager getInstance()
    {
        return Inner.INSTANCE;
    }

    // CALLBACKS START

    public interface CallbackGetBannerStatus
    {
        void getBannerStatusSuccess(PostalCode postalCode);
        void getBannerStatusFailure(String errorMessage);
    }

    /**
     * Returns on a null callback before sending, because the reply handler would otherwise
     * dereference the stored null.
     */
    public void getBannerStatus(CallbackGetBannerStatus callbackGetBannerStatus)
    {
        if (callbackGetBannerStatus == null)
        {
            return;
        }

        mCallbackGetBannerStatusExt = callbackGetBannerStatus;
        InstorePickingAction.getInstance().getBannerStatus(mRetroCallbackBannerStatus);
    }

    private final Callback<JsonElement> mRetroCallbackBannerStatus = new Callback<JsonElement>()
    {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
        {
            // Cookies are read before the body is checked, so they are kept even when the body is
            // rejected.
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement jsonElement = response.body();
            // Success needs a JSON object whose "data" member is itself an object, e.g.
            // {"data":{...}}; a null body or any other shape reports a generic error.
            if (jsonElement != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject() != null && jsonElement.getAsJsonObject() != null && jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonObject())
            {
                // Only the inner "data" object is deserialised into PostalCode, not the whole
                // envelope.
                PostalCode postalCode = mMyTimeJsonUtility.deserialize(jsonElement.getAsJsonObject().getAsJsonObject("data").getAsJsonObject(),PostalCode.class);
                mCallbackGetBannerStatusExt.getBannerStatusSuccess(postalCode);
            }
            else
            {
                // Retrofit gives a null body for non-2xx responses, so HTTP errors end up here and
                // cannot be told apart from a malformed reply.
                mCallbackGetBannerStatusExt.getBannerStatusFailure("Unbekannter Fehler!");
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t)
        {
            // Network or conversion failures arrive here; when the throwable has no message, the
            // text uses getClass() of this anonymous callback, not the name of
            // InstorePickingManager.
            String error;
            if (t.getMessage() != null)
            {
                error = t.getMessage();
            }
            else
            {
                error = getClass().getName() + ": Unbekannter Fehler! (mRetroCallbackBannerStatus)";
            }
            mCallbackGetBannerStatusExt.getBannerStatusFailure(error);
            if (MyTimeApplication.isDevMode)
            {
                Log.e(TAG, error);
            }
        }
    };

    public interface CallbackSavePostalCode
    {
        void savePostalCodeSuccess(boolean isStoreCollection);
        void savePostalCodeFailure(String errorMessage);
    }

    public void savePostalCode(String postalCode, CallbackSavePostalCode callbackSavePostalCode)
    {
        if (callbackSavePostalCode == null)
        {
            return;
        }

        mCallbackSavePostalCodeExt = callbackSavePostalCode;
        // The postal code is forwarded as given; whether it is accepted is decided only from the
        // server's reply.
        InstorePickingAction.getInstance().savePostalCode(postalCode, mRetroCallbackSavePostalCode);
    }

    private final Callback<JsonElement> mRetroCallbackSavePostalCode = new Callback<JsonElement>()
    {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
        {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement jsonElement = response.body();
            // Requires "data.storeCollection" to be present; if any level is missing, the reply is
            // reported as an invalid postal code rather than as a server error.
            if (jsonElement != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject() != null && jsonElement.getAsJsonObject() != null && jsonElement.getAsJsonObject().get("data") != null &&
                    jsonElement.getAsJsonObject().get("data").isJsonObject() && jsonElement.getAsJsonObject().getAsJsonObject("data").get("storeCollection") != null)
            {
                boolean isStoreCollection = jsonElement.getAsJsonObject().getAsJsonObject("data").get("storeCollection").getAsBoolean();
                mCallbackSavePostalCodeExt.savePostalCodeSuccess(isStoreCollection);
            }
            else
            {
                mCallbackSavePostalCodeExt.savePostalCodeFailure("Die Postleitzahl ist nicht gültig.");
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t)
        {
            String error;
            if (t.getMessage() != null)
            {
                error = t.getMessage();
            }
            else
            {
                error = getClass().getName() + ": Unbekannter Fehler! (mRetroCallbackSavePostalCode)";
            }
            mCallbackSavePostalCodeExt.savePostalCodeFailure(error);
            if (MyTimeApplication.isDevMode)
            {
                Log.e(TAG, error);
            }
        }
    };

    public interface CallbackSetDeliveryType
    {
        void setDeliveryTypeSuccess(Market[] markets, String deliveryType);
        void setDeliveryTypeFailure(String errorMessage);
    }

    public void setDeliveryType(String deliveryType, CallbackSetDeliveryType callbackSetDeliveryType)
    {
        if (callbackSetDeliveryType == null)
        {
            return;
        }

        mCallbackSetDeliveryTypeExt = callbackSetDeliveryType;
        InstorePickingAction.getInstance().setDeliveryType(deliveryType, mRetroCallbackSetDeliveryType);
    }

    private final Callback<JsonElement> mRetroCallbackSetDeliveryType = new Callback<JsonElement>()
    {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
        {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement jsonElement = response.body();
            // Needs "data.stores" to be an array, e.g.
            // {"data":{"stores":[...],"deliveryMode":"collection"}}; without it the delivery type
            // is treated as invalid.
            if (jsonElement != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject() != null && jsonElement.getAsJsonObject() != null && jsonElement.getAsJsonObject().get("data") != null &&
                    jsonElement.getAsJsonObject().get("data").isJsonObject() && jsonElement.getAsJsonObject().getAsJsonObject("data").get("stores") != null &&
                    jsonElement.getAsJsonObject().getAsJsonObject("data").get("stores").isJsonArray())
            {
                Market[] markets = mMyTimeJsonUtility.deserialize(jsonElement.getAsJsonObject().getAsJsonObject("data").get("stores").getAsJsonArray(), Market[].class);
                String deliveryType;
                // A missing or non-primitive "deliveryMode" falls back to delivery; a string other
                // than the two constants, e.g. "express", fails below.
                if (jsonElement.getAsJsonObject().getAsJsonObject("data").get("deliveryMode") != null && jsonElement.getAsJsonObject().getAsJsonObject("data").get("deliveryMode").isJsonPrimitive())
                {
                    deliveryType = jsonElement.getAsJsonObject().getAsJsonObject("data").get("deliveryMode").getAsString();
                }
                else
                {
                    deliveryType = DELIVERY_TYPE_DELIVER;
                }

                // The constant is forwarded instead of the parsed string, so callers receive
                // exactly one of two known values.
                if (deliveryType.equals(DELIVERY_TYPE_PICK_UP))
                {
                    mCallbackSetDeliveryTypeExt.setDeliveryTypeSuccess(markets, DELIVERY_TYPE_PICK_UP);
                }
                else if (deliveryType.equals(DELIVERY_TYPE_DELIVER))
                {
                    mCallbackSetDeliveryTypeExt.setDeliveryTypeSuccess(markets, DELIVERY_TYPE_DELIVER);
                }
                else
                {
                    // The markets parsed above are discarded in this branch; the caller gets only
                    // the error text.
                    mCallbackSetDeliveryTypeExt.setDeliveryTypeFailure("Die Lieferart konnte nicht verarbeitet werden.");
                }
            }
            else
            {
                mCallbackSetDeliveryTypeExt.setDeliveryTypeFailure("Die Lieferart ist nicht gültig.");
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t)
        {
            String error;
            if (t.getMessage() != null)
            {
                error = t.getMessage();
            }
            else
            {
                error = getClass().getName() + ": Unbekannter Fehler! (mRetroCallbackSetDeliveryType)";
            }
            mCallbackSetDeliveryTypeExt.setDeliveryTypeFailure(error);
            if (MyTimeApplication.isDevMode)
            {
                Log.e(TAG, error);
            }
        }
    };

    public interface CallbackSetPickUpMarket
    {
        void setPickUpMarketSuccess();
        void setPickUpMarketFailure(String errorMessage);
    }

    public void setPickUpMarket(String marketNumber, CallbackSetPickUpMarket callbackSetPickUpMarket)
    {
        if (callbackSetPickUpMarket == null)
        {
            return;
        }

        mCallbackSetPickUpMarketExt = callbackSetPickUpMarket;
        InstorePickingAction.getInstance().setPickUpMarket(marketNumber, mRetroCallbackPickUpMarket);
    }

    private final Callback<JsonElement> mRetroCallbackPickUpMarket = new Callback<JsonElement>()
    {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
        {
            MyTimeCookieManager.getInstance().readCookiesFromResponse(response);
            JsonElement jsonElement = response.body();
            // Needs "data.store" to be an object; the parsed market is used only to judge success
            // and is never passed to the caller.
            if (jsonElement != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject() != null && jsonElement.getAsJsonObject() != null &&
                    jsonElement.getAsJsonObject().get("data") != null && jsonElement.getAsJsonObject().get("data").isJsonObject() &&
                    jsonElement.getAsJsonObject().getAsJsonObject("data").get("store") != null && jsonElement.getAsJsonObject().getAsJsonObject("data").get("store").isJsonObject())
            {
                Market market = mMyTimeJsonUtility.deserialize(jsonElement.getAsJsonObject().getAsJsonObject("data").get("store").getAsJsonObject(), Market.class);
                // Success requires a non-empty market number in the returned store; both failure
                // branches send the same message, so the caller cannot tell which check failed.
                if (market != null && !market.getMarketNumber().isEmpty())
                {
                    mCallbackSetPickUpMarketExt.setPickUpMarketSuccess();
                }
                else
                {
                    mCallbackSetPickUpMarketExt.setPickUpMarketFailure("Die Marktnummer ist nicht gültig.");
                }
            }
            else
            {
                mCallbackSetPickUpMarketExt.setPickUpMarketFailure("Die Marktnummer ist nicht gültig.");
            }
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t)
        {
            String error;
            if (t.getMessage() != null)
            {
                error = t.getMessage();
            }
            else
            {
                error = getClass().getName() + ": Unbekannter Fehler! (mRetroCallbackPickUpMarket)";
            }
            mCallbackSetPickUpMarketExt.setPickUpMarketFailure(error);
            if (MyTimeApplication.isDevMode)
            {
                Log.e(TAG, error);
            }
        }
    };
}
