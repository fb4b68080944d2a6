/*
 * Carries push notification registration data, which Gson maps to the JSON keys regId, customerId,
 * enabled and device. A new instance has registration ID "0", enabled "0", and a null customer ID
 * and device. The getters replace null with DEFAULT_REG_ID for the registration ID and with "" for
 * the other fields.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class PushNotification {

    public static final String DEFAULT_REG_ID = "0";

    @SerializedName("regId")
    private String registrationId = DEFAULT_REG_ID;

    @SerializedName("customerId")
    private String customerId;

    /**
     * The enabled state is kept as a string. Its getter falls back to "" on null, not to the
     * initial "0".
     */
    @SerializedName("enabled")
    private String enabled = "0";

    @SerializedName("device")
    private String device;

    public String getRegistrationId() {
        if (registrationId == null) {
            return DEFAULT_REG_ID;
        }

        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getCustomerId() {
        if (customerId == null) {
            return "";
        }

        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getEnabled() {
        if (enabled == null) {
            return "";
        }

        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getDevice() {
        if (device == null) {
            return "";
        }

        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
