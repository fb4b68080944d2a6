package de.dordefen.helper;

import android.net.Uri;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Prüf- und Hilfsfunktionen für Benutzereingaben und URIs.
 */
public class ValidateAndHelp {

    private static class Inner {
        private static final ValidateAndHelp INSTANCE = new ValidateAndHelp();
    }

    public static ValidateAndHelp getInstance() {
        return Inner.INSTANCE;
    }

    private ValidateAndHelp() {
    }

    /**
     * Liefert einen gültigen UTF-8-String: nicht darstellbare Zeichen
     * (z. B. einzelne Surrogate) werden ersetzt.
     *
     * @param text String
     * @return String
     */
    public String getUTF8String(String text) {
        if (text == null) {
            return "";
        }
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /**
     * Prüft, ob die E-Mail-Adresse gültig aufgebaut ist.
     *
     * @param eMail String
     * @return boolean
     */
    public boolean isValidEMail(String eMail) {
        return eMail != null && Patterns.EMAIL_ADDRESS.matcher(eMail).matches();
    }

    /**
     * Liefert alle Query-Parameter der URI (jeweils den ersten Wert).
     *
     * @param uri Uri
     * @return Map(String, String)
     */
    public Map<String, String> getQueryParameter(Uri uri) {
        Map<String, String> queryParams = new LinkedHashMap<>();
        if (uri == null || uri.isOpaque()) {
            return queryParams;
        }
        for (String key : uri.getQueryParameterNames()) {
            queryParams.put(key, uri.getQueryParameter(key));
        }
        return queryParams;
    }
}
