/*
 * Holds five notification error codes as String constants, each equal to its own name, plus a
 * source-retained annotation that lets lint restrict annotated Strings to exactly these values.
 */
package de.dordefen.helper;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationConstants
{

    /**
     * Values match the constant names, so a code stays readable when logged or compared.
     */
    public static final String ERROR_AUTHENTICATION_FAILED = "ERROR_AUTHENTICATION_FAILED";
    public static final String ERROR_INVALID_SENDER = "ERROR_INVALID_SENDER";
    public static final String ERROR_NO_DATA_FROM_SERVER = "ERROR_NO_DATA_FROM_SERVER";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "ERROR_SERVICE_NOT_AVAILABLE";
    public static final String ERROR_UNKNOWN = "ERROR_UNKNOWN";

    /**
     * Annotation um auf nicht-primitive Constants einzugreifen,
     * ohne dass Variablenwert erstellt wird
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ERROR_AUTHENTICATION_FAILED, ERROR_INVALID_SENDER, ERROR_NO_DATA_FROM_SERVER,
            ERROR_SERVICE_NOT_AVAILABLE, ERROR_UNKNOWN})
    @interface ErrorCode
    {
    }

    /**
     * Private constructor blocks instantiation; only the static members are used.
     */
    private NotificationConstants() {}
}
