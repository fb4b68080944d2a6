package de.dordefen.helper;

/**
 * Name/Wert-Paar einer Zeile (z. B. der Bestelldetails), optional mit einem
 * zugehörigen Paar (z. B. dem Parameter eines Buttons).
 */
public class CustomNameValuePair {

    private final String name;
    private final String value;
    private final CustomNameValuePair customNameValuePair;

    public CustomNameValuePair(String name, String value) {
        this(name, value, null);
    }

    public CustomNameValuePair(String name, String value, CustomNameValuePair customNameValuePair) {
        this.name = name;
        this.value = value;
        this.customNameValuePair = customNameValuePair;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public CustomNameValuePair getCustomNameValuePair() {
        return customNameValuePair;
    }
}
