/*
 * Holds the key, value, option name and hash of one preference option, which Gson maps to the JSON
 * keys "key", "value", "string" and "hash". Each getter returns "" in place of null.
 */
package de.dordefen.model;

import com.google.gson.annotations.SerializedName;

public class PrefOption {

    @SuppressWarnings("unused")
    private final String TAG = getClass().getName();

    @SerializedName("key")
    private String key = "";

    @SerializedName("value")
    private String value = "";

    /**
     * The JSON key "string" fills optionName, and its setter is setStr rather than setOptionName.
     */
    @SerializedName("string")
    private String optionName = "";

    @SerializedName("hash")
    private String hash = "";

    public String getKey() {
        if (key == null) {
            return "";
        }

        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        if (value == null) {
            return "";
        }

        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOptionName() {
        if (optionName == null) {
            return "";
        }

        return optionName;
    }

    public void setStr(String optionName) {
        this.optionName = optionName;
    }

    public String getHash() {
        if (hash == null) {
            return "";
        }

        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
