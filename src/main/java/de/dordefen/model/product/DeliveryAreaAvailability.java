package de.dordefen.model.product;

import com.google.gson.annotations.SerializedName;

public class DeliveryAreaAvailability {
    public static final String DELIVERY_AREA_AVAILABLE = "available";

    public static final String DELIVERY_AREA_UNAVAILABLE = "unavailable";
    
    public static final String DELIVERY_AREA_POSTAL_CODE_REQUIRE = "unknown";

    @SerializedName("status")
    private String status = "";

    public String getStatus() {
        return status == null || status.isEmpty() ? DELIVERY_AREA_AVAILABLE : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
