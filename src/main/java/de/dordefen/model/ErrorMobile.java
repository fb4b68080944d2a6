/*
 * Error text parsed from JSON; a missing or null text reads as empty.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class ErrorMobile {

    @SerializedName("text")
    private String text = "";

    public String getText() {
        return text == null ? "" : text;
    }
}
