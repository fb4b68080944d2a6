/*
 * Sends the user-related shop requests: login, logout, login status, registration, password
 * change, top sellers, orders, shop features and customer-service messages. getInstance must be
 * called first, since it creates the shared UserService along with the single instance. Most
 * methods put a few string fields into a map, including a "format" key for several order requests,
 * serialize it with MyTimeJsonUtility and enqueue the call only if the result is non-null. All
 * results reach the caller's Callback asynchronously, and nothing here checks the arguments.
 */
package de.dordefen.action;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import de.dordefen.api.ServiceGenerator;
import de.dordefen.api.UserService;
import de.dordefen.helper.MyTimeJsonUtility;
import de.dordefen.helper.UrlManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class UserAction {

    private final String TAG = getClass().getName();
    private static UserAction mInstance;

    private static UserService mUserService;

    /**
     * Creates the service and then the instance on the first call, so mUserService is set before
     * any method runs.
     */
    public static UserAction getInstance() {
        if (mInstance == null) {
            mUserService = ServiceGenerator.createService(UserService.class, UrlManager.SHOP_URL);
            mInstance = new UserAction();
        }
        return mInstance;
    }

    /**
     * Login the user with password and username
     */
    public void login(String username, String password, Callback<JsonElement> callback) {

        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("username", username);
        jsonParams.put("password", password);
        JsonElement json = myTimeJsonUtility.serialize(jsonParams);

        // A null serialization result means no request and no callback call.
        if (json != null) {
            Call<JsonElement> request = mUserService.login(json);
            request.enqueue(callback);
        }
    }

    /**
     * Logout
     */
    public void logout(Callback<JsonElement> callback) {
        Call<JsonElement> request = mUserService.logout();
        request.enqueue(callback);
    }

    /**
     * Check if the user is logged in
     */
    public void checkLoginStatus(Callback<JsonElement> callback) {
        Call<JsonElement> request = mUserService.getIsLoggedIn();
        request.enqueue(callback);
    }

    /**
     * Create a new user, Registration.
     *
     * @param jsonObject User-Object
     */
    public void createUser(JSONObject jsonObject, Callback<JsonElement> callback) {

        // Converts the org.json object into a Gson JsonElement by parsing its string form. A null
        // jsonObject throws a NullPointerException here.
        JsonElement jsonElement = new Gson().fromJson(jsonObject.toString(), JsonElement.class);
        if (jsonElement != null) {
            Call<JsonElement> request = mUserService.createCustomer(jsonElement);
            request.enqueue(callback);
        }
    }

    /**
     * Change the password with the old password
     */
    public void changePassword(String oldPW, String newPW, String newPWConfirm, Callback<JsonElement> callback) {

        Map<String, Object> jsonParams = new HashMap<>();
        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        // The server receives all three values; this method does not compare the new password with
        // its confirmation.
        jsonParams.put("old-pass", oldPW);
        jsonParams.put("new-pass", newPW);
        jsonParams.put("new-pass-repeat", newPWConfirm);
        JsonElement json = myTimeJsonUtility.serialize(jsonParams);
        if (json != null) {
            Call<JsonElement> request = mUserService.changePassword(json);
            request.enqueue(callback);
        }
    }

    /**
     * Fetch for topseller.
     */
    public void fetchTopseller(Callback<JsonElement> callback) {

        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        Map<String, Object> jsonParams = new HashMap<>();
        // "format" selects what the shared endpoint returns; here it asks for the top-seller list.
        jsonParams.put("format", "topseller.json");
        JsonElement json = myTimeJsonUtility.serialize(jsonParams);
        if (json != null) {
            Call<JsonElement> request = mUserService.topsellerFetch(json);
            request.enqueue(callback);
        }
    }

    /**
     * Fetch all Orders from User.
     *
     * @param mListIndex index of the list item the requested page starts from.
     */
    public void fetchOrders(int mListIndex, Callback<JsonElement> callback) {

        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        Map<String, Object> jsonParams = new HashMap<>();
        // Orders are requested in pages of 25.
        int pageSize = 25;
        // Integer division maps any list index to the page that contains it: indexes 0 to 24 give
        // page 0, and index 30 gives 30 / 25 = page 1.
        int page = mListIndex / pageSize;
        jsonParams.put("format", "orders.json");
        // Page size and page number are sent as strings, not numbers.
        jsonParams.put("page_size", String.valueOf(pageSize));
        jsonParams.put("page", String.valueOf(page));
        JsonElement json = myTimeJsonUtility.serialize(jsonParams);
        if (json != null) {
            Call<JsonElement> request = mUserService.allOrdersFetch(json);
            request.enqueue(callback);
        }
    }

    /**
     * Get all Details from one User-Order.
     */
    public void fetchDetailsOrders(String orderID, Callback<JsonElement> callback) {

        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        Map<String, Object> jsonParams = new HashMap<>();
        // Sends the same body as cancelOrder; only the endpoint decides whether details are read
        // or the order is cancelled.
        jsonParams.put("format", "order.json");
        jsonParams.put("orderId", orderID);
        JsonElement json = myTimeJsonUtility.serialize(jsonParams);
        if (json != null) {
            Call<JsonElement> request = mUserService.ordersDetailsFetch(json);
            request.enqueue(callback);
        }
    }

    /**
     * Fetch all Products from a Order.
     */
    public void fetchOrdersProducts(String orderID, Callback<JsonElement> callback) {

        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        Map<String, Object> jsonParams = new HashMap<>();
        // Uses the same "orderId" key as the details request, with a different format value that
        // selects the order's items.
        jsonParams.put("format", "order.json.items");
        jsonParams.put("orderId", orderID);
        JsonElement json = myTimeJsonUtility.serialize(jsonParams);
        if (json != null) {
            Call<JsonElement> request = mUserService.ordersProductsFetch(json);
            request.enqueue(callback);
        }
    }

    /**
     * Fetch the number of User-Orders.
     */
    public void getOrderCount(Callback<JsonElement> callback) {
        Call<JsonElement> request = mUserService.orderCount();
        request.enqueue(callback);
    }

    /**
     * Cancel Order.
     */
    public void cancelOrder(String orderID, Callback<JsonElement> callback) {

        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("format", "order.json");
        jsonParams.put("orderId", orderID);
        JsonElement json = myTimeJsonUtility.serialize(jsonParams);
        if (json != null) {
            Call<JsonElement> request = mUserService.orderCancel(json);
            request.enqueue(callback);
        }
    }

    /**
     * Sends no body; the call is enqueued as it is.
     */
    public void fetchShopFeatures(Callback<JsonElement> callback) {
        Call<JsonElement> request = mUserService.shopFeaturesFetch();
        request.enqueue(callback);
    }

    /**
     * Fetch one order by its id.
     */
    public void fetchOneOrder(String orderID, Callback<JsonElement> callback) {

        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        Map<String, Object> jsonParams = new HashMap<>();
        // This request uses the key "order_id", unlike the "orderId" key of the other order
        // requests.
        jsonParams.put("order_id", orderID);
        JsonElement json = myTimeJsonUtility.serialize(jsonParams);
        if (json != null) {
            Call<JsonElement> request = mUserService.oneOrderFetch(json);
            request.enqueue(callback);
        }
    }

    /**
     * Send a message to customer service.
     */
    public void sendMessageToCustomerService(Map<String, String> message, Callback<JsonElement> callback) {
        // The map goes straight to the service without serialization or a null check.
        Call<JsonElement> request = mUserService.sendMessageToCustomerService(message);
        request.enqueue(callback);
    }
}
