/*
 * Holds a status and a message string filled from JSON keys of the same names; both start empty
 * and the getters turn null into an empty string, so display code needs no null check.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class MessageToCustomerService {

    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;

    public MessageToCustomerService() {
        status = "";
        message = "";
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
