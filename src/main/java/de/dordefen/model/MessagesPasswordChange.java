/*
 * Groups ErrorMobile entries by password field, with one list each for the old password, the new
 * one and its repetition. Each list starts empty, and each getter hands back a fresh empty list
 * that is not stored when its field is null, so adding to that result has no effect on the object.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessagesPasswordChange {

    /**
     * SerializedName maps the hyphenated JSON keys, which are not valid Java identifiers, onto
     * these fields.
     */
    @SerializedName("old-pass")
    private ArrayList<ErrorMobile> oldPassList;
    @SerializedName("new-pass")
    private ArrayList<ErrorMobile> newPassList;
    @SerializedName("new-pass-repeat")
    private ArrayList<ErrorMobile> newPassRepeatList;

    public MessagesPasswordChange() {
        oldPassList = new ArrayList<>();
        newPassList = new ArrayList<>();
        newPassRepeatList = new ArrayList<>();
    }

    public ArrayList<ErrorMobile> getOldPassList() {
        return oldPassList == null ? new ArrayList<ErrorMobile>() : oldPassList;
    }

    public void setOldPassList(ArrayList<ErrorMobile> oldPassList) {
        this.oldPassList = oldPassList;
    }

    public ArrayList<ErrorMobile> getNewPassList() {
        return newPassList == null ? new ArrayList<ErrorMobile>() : newPassList;
    }

    public void setNewPassList(ArrayList<ErrorMobile> newPassList) {
        this.newPassList = newPassList;
    }

    public ArrayList<ErrorMobile> getNewPassRepeatList() {
        return newPassRepeatList == null ? new ArrayList<ErrorMobile>() : newPassRepeatList;
    }

    public void setNewPassRepeatList(ArrayList<ErrorMobile> newPassRepeatList) {
        this.newPassRepeatList = newPassRepeatList;
    }
}
