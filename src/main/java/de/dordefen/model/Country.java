/*
 * Holds a country name and its code, mapped from the JSON keys country and countryCode; both
 * getters return an empty string instead of null.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class Country {
    @SerializedName("country")
    private String country = "";
    @SerializedName("countryCode")
    private String countryCode = "";

    public String getCountry() {
        return country != null ? country : "";
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode != null ? countryCode : "";
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
