/*
 * Holds a card number together with two lists of messages, errors and non-errors, read from JSON
 * keys. The number getter turns null into an empty string, and the list getters return a new empty
 * list when a list was never set.
 */
package de.dordefen.model.basket;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MoinCard {

    @SerializedName("moincard")
    private String moincardNumber = "";

    @SerializedName("errors")
    private ArrayList<String> errorList;

    @SerializedName("nonErrors")
    private ArrayList<String> nonErrorListe;

    public String getMoincardNumber() {
        return moincardNumber == null ? "" : moincardNumber;
    }

    public void setMoincardNumber(String moincardNumber) {
        this.moincardNumber = moincardNumber;
    }

    /**
     * True only when the number is non-empty; a null number counts as empty because it goes
     * through getMoincardNumber.
     */
    public boolean isMoinCardNumberVisible() {
        return !getMoincardNumber().isEmpty();}

    public ArrayList<String> getErrorList() {
        return errorList == null ? new ArrayList<>() : errorList;
    }

    public void setErrorList(ArrayList<String> errorList) {
        this.errorList = errorList;
    }

    public ArrayList<String> getNonErrorListe() {
        return nonErrorListe == null ? new ArrayList<>() : nonErrorListe;
    }

    public void setNonErrorListe(ArrayList<String> nonErrorListe) {
        this.nonErrorListe = nonErrorListe;
    }
}
