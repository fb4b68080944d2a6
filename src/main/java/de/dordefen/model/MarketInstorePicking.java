/*
 * Holds a store address for in-store picking, read from the JSON keys name, street, streetNumber,
 * postalCode and city. The constructor sets each field to an empty string and each getter turns
 * null back into one, so callers always get a String. Unlike Market, the house number is kept in a
 * separate field.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class MarketInstorePicking {

    private final String TAG = getClass().getName();

    /**
     * Filled from the JSON key "name", not "marketName".
     */
    @SerializedName("name")
    private String marketName;
    @SerializedName("street")
    private String street;
    /**
     * Keeps the house number apart from the street, so callers join the two themselves when
     * showing an address.
     */
    @SerializedName("streetNumber")
    private String streetNumber;
    @SerializedName("postalCode")
    private String postalCode;
    @SerializedName("city")
    private String city;

    public MarketInstorePicking() {
        marketName = "";
        street = "";
        streetNumber = "";
        postalCode = "";
        city = "";
    }

    public String getMarketName() {
        return marketName == null ? "" : marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getStreet() {
        return street == null ? "" : street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber == null ? "" : streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getPostalCode() {
        return postalCode == null ? "" : postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
