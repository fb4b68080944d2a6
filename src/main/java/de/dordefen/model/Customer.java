/*
 * Represents the shopper: profile and session fields mapped from JSON by Gson, plus client-side
 * login state, a password and a key account. String getters turn null into an empty string, except
 * that a null basket state reads as BASKET_IDLE. Setting the login flag calls Analytics'
 * determineKnownCustomerStateFromOrders. The key account can be serialized to a JSON string
 * through MyTimeJsonUtility.
 */
package de.dordefen.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import de.dordefen.helper.Analytics;
import de.dordefen.helper.MyTimeJsonUtility;

public class Customer {

    /**
     * Values for basketChanged. The field starts as an empty string, which is returned as is; only
     * null maps to BASKET_IDLE.
     */
    public static final String BASKET_CHANGED = "basketChanged";
    public static final String BASKET_COPIED = "basketCopied";
    public static final String BASKET_IDLE = "basketIdle";
    public static final String VOUCHER_REMOVED = "voucherRemoved";

    @SerializedName("id")
    private String id = "";
    @SerializedName("firstname")
    private String firstname = "";
    @SerializedName("lastname")
    private String lastname = "";
    @SerializedName("email")
    private String email = "";
    /**
     * Unlike the other strings this starts as null, yet getAccesskey still returns an empty
     * string.
     */
    @SerializedName("accesskey")
    private String accesskey;
    @SerializedName("sessionId")
    private String sessionId = "";
    @SerializedName("basketChanged")
    private String basketChanged = "";
    @SerializedName("isAdmin")
    private boolean isAdmin;
    private String password;
    private boolean isLoggedIn;
    private boolean isGuestLoggedIn = false;
    private KeyAccount keyAccount = new KeyAccount();




    public String getId() {
        return id != null ? id : "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstname() {
        return firstname != null ? firstname : "";
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname != null ? lastname : "";
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email != null ? email : "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccesskey() {
        return accesskey != null ? accesskey : "";
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public String getSessionId() {
        return sessionId != null ? sessionId : "";
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getBasketChanged() {
        return basketChanged != null ? basketChanged : BASKET_IDLE;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setBasketChanged(String basketChanged) {
        this.basketChanged = basketChanged;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIsLoggedIn(boolean value) {
        isLoggedIn = value;
        // The flag is assigned before Analytics is called. The call runs on every set, even when
        // the value does not change.
        Analytics.getInstance().determineKnownCustomerStateFromOrders();
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public boolean isGuestLoggedIn() {
        return isGuestLoggedIn;
    }

    public void setIsGuestLoggedIn(boolean value) {
        isGuestLoggedIn = value;
    }

    public KeyAccount getKeyAccount() {
        // A null key account yields a new default KeyAccount that is not stored, so changes to it
        // are lost.
        return this.keyAccount != null ? this.keyAccount : new KeyAccount();
    }

    public String getKeyAccountString() {
        // A new utility is created on each call, and a null JsonElement yields an empty string.
        MyTimeJsonUtility myTimeJsonUtility = new MyTimeJsonUtility();
        JsonElement jsonElement = myTimeJsonUtility.serialize(getKeyAccount());
        return jsonElement != null ? jsonElement.toString() : "";
    }

    public void setKeyAccount(KeyAccount keyAccount) {
        this.keyAccount = keyAccount;
    }

    public boolean isKeyAccount() {
        // An id of -1 means no key account; any other id counts as one.
        return getKeyAccount().getId() != -1;
    }

}
