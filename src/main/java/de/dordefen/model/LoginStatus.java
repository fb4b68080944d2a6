/*
 * Carries a login state parsed by Gson: whether the user is authenticated, whether they are a
 * guest customer, and an access key. The constructor starts both flags false and the key empty,
 * and getAccesskey turns a null key into an empty string.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class LoginStatus {

    @SerializedName("isAuthenticated")
    private boolean isAuthenticated;

    @SerializedName("accesskey")
    private String accesskey;

    @SerializedName("isGuestCustomer")
    private boolean isGuestCustomer;

    public LoginStatus() {
        isAuthenticated = false;
        accesskey = "";
        isGuestCustomer = false;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        isAuthenticated = authenticated;
    }

    public String getAccesskey() {
        return accesskey == null ? "" : accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public boolean isGuestCustomer() {
        return isGuestCustomer;
    }

    public void setGuestCustomer(boolean guestCustomer) {
        isGuestCustomer = guestCustomer;
    }

}
