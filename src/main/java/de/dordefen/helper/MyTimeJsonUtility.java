package de.dordefen.helper;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.dordefen.MyTimeApplication;

/**
 * This class is a wrapper class for everything that's needed to serialize and deserialize JSON.
 * Additionally holds some common methods that are usual in the project.
 */
public class MyTimeJsonUtility {

    private final static String TAG = MyTimeJsonUtility.class.getName();

    public synchronized <T> T deserialize(JsonElement json, Class<T> classOfT) {
        try {
            if (json == null || json.isJsonNull()) {
                throw new Exception();
            }

            final Gson gson = new GsonBuilder()
                    .create();

            return gson.fromJson(json, classOfT);

        } catch (Exception e) {
            if (MyTimeApplication.isDevMode) {
                e.printStackTrace();
            }
        } catch (StackOverflowError e) {
            // Amount of recursion
            if (MyTimeApplication.isDevMode) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public synchronized JsonElement serialize(final Object src) {
        try {
            final Gson gson = new GsonBuilder()
                    .create();

            JsonParser parser = new JsonParser();
            return parser.parse( gson.toJson(src) );

        } catch (Exception e) {
            if (MyTimeApplication.isDevMode) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * This method prints a long string and also split up in multiple-lines ...
     *
     * @param msg The JSON message
     */
    public void printJsonObject(String msg, String tag) {

        final int chunkSize = 3500;
        final int length = msg.length();
        int found = length < chunkSize ? 0 : (int) Math.ceil((double) length / chunkSize);

        tag = tag == null ? TAG : tag;

        if (length < 1) {
            Log.w(tag, "Keine Zeichen erhalten!");

        } else if (length < chunkSize) {
            Log.d(tag, msg);

        } else if (length == chunkSize) {
            Log.d(tag, msg);

        } else {

            // split up by the chunk size
            int j = 0, k = chunkSize;
            for (int i = 1; i <= found; i++)
            {
                Log.d(tag, msg.substring(j, k));

                j = k;
                k = (i + 1) * chunkSize;
                k = k > length ? length : k;
            }
        }
    }
}
