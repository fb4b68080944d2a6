/*
 * Holds only an access key read from JSON by Gson. The key starts empty, and its getter returns an
 * empty string for null.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class LogoutStatus {

    @SerializedName("accesskey")
    private String accesskey;

    public LogoutStatus() {
        accesskey = "";
    }

    public String getAccesskey() {
        return accesskey == null ? "" : accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

}
