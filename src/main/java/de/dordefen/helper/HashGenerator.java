/*
 * Computes the MD5 digest of a string's bytes and returns it as uppercase hexadecimal, or an empty
 * string when no MD5 implementation exists.
 */
package de.dordefen.helper;

import de.dordefen.MyTimeApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashGenerator
{
    private HashGenerator()
    {
        // Not used
    }

    public static synchronized String generateMd5Hash(String message)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(message.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte msg : messageDigest)
            {
                // Masking turns the signed byte into 0..255, so -1 becomes "ff" rather than a
                // sign-extended value; bytes below 16 give one digit and are zero-padded, e.g. 10
                // becomes "0a".
                String h = Integer.toHexString(0xFF & msg);
                while (h.length() < 2)
                {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString().toUpperCase();

        }
        catch (NoSuchAlgorithmException e)
        {
            if (MyTimeApplication.isDevMode)
            {
                e.printStackTrace();
            }
        }
        return "";
    }

}
