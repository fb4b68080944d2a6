/*
 * Holds the ErrorMobile entries found under the JSON key "general"; the list starts empty, and the
 * getter returns a new empty list that is not stored when the field is null.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessagesLogin {

    @SerializedName("general")
    private ArrayList<ErrorMobile> generalList;

    public MessagesLogin() {
        generalList = new ArrayList<>();
    }

    public ArrayList<ErrorMobile> getGeneralList() {
        return generalList == null ? new ArrayList<ErrorMobile>() : generalList;
    }

    public void setGeneralList(ArrayList<ErrorMobile> generalList) {
        this.generalList = generalList;
    }
}
