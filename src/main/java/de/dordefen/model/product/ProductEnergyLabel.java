/*
 * Holds the energy class, its colour and two link strings, mapped from JSON by Gson. Unlike the
 * sibling model classes, its fields are package-private and its getters have no null guard.
 */
package de.dordefen.model.product;

import com.google.gson.annotations.SerializedName;

public class ProductEnergyLabel {

    @SerializedName("energyClass")
    String energyClass = "";

    @SerializedName("energyClassColor")
    String energyClassColor = "";

    @SerializedName("energyDataLink")
    String energyDataLink = "";

    @SerializedName("energyDetailLink")
    String energyDetailLink = "";

    /**
     * Returns the field as it is, so a JSON null gives null here and not "". Callers must check
     * for null before they use the result.
     */
    public String getEnergyClass() {
        return energyClass;
    }

    public void setEnergyClass(String energyClass) {
        this.energyClass = energyClass;
    }

    public String getEnergyClassColor() {
        return energyClassColor;
    }

    public void setEnergyClassColor(String energyClassColor) {
        this.energyClassColor = energyClassColor;
    }

    public String getEnergyDataLink() {
        return energyDataLink;
    }

    public void setEnergyDataLink(String energyDataLink) {
        this.energyDataLink = energyDataLink;
    }

    public String getEnergyDetailLink() {
        return energyDetailLink;
    }

    public void setEnergyDetailLink(String energyDetailLink) {
        this.energyDetailLink = energyDetailLink;
    }
}
