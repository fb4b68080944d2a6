/*
 * Keeps one process-wide feedback object, built once in the static initializer with sound and
 * vibration on, a tone generator and the system vibrator from the application context. The
 * instance sits in the mutable sharedInstance and is copied into the final current field.
 * ensureInitialized fails once sharedInstance is null, and the two model checks read Build.MODEL
 * to single out particular devices.
 */
package app.camera.scan;

import android.media.ToneGenerator;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gms.internal.measurement.AppContext;

public final class FeedbackPlayer {

    public static FeedbackPlayer sharedInstance;
    /**
     * Set once at class initialization, so it keeps the first instance even if sharedInstance is
     * later cleared or replaced.
     */
    public static final FeedbackPlayer current;

    static {
        FeedbackPlayer shared;
        // The null check runs under the class lock, and an existing sharedInstance is reused
        // rather than replaced.
        synchronized(FeedbackPlayer.class) {
          if(sharedInstance == null) {
            FeedbackPlayer instance = new FeedbackPlayer();
            instance.soundEnabled = true;
            instance.vibrateEnabled = true;

            // The second argument is the volume, 100 being the generator's maximum.
            instance.toneGenerator = new ToneGenerator(5, 100);
            instance.vibrator = (Vibrator) AppContext.getApplicationContext().getSystemService("vibrator");
            sharedInstance = instance;
          }
          shared = sharedInstance;
        }
        current = shared;
    }

    public boolean soundEnabled;
    public ToneGenerator toneGenerator;
    public Vibrator vibrator;
    public boolean vibrateEnabled;

    public static void applyDeviceQuirks() {
        String manufacturerName = Build.MODEL;

        // These are exact, case-sensitive matches, unlike the substring tests in isSpecialDevice.
        if( manufacturerName.equals("SAMSUNG-SM-G920A") ) {
            return;
        }

        else if( manufacturerName.equals("SAMSUNG-SM-G900A") ) {
            return;
        }

        manufacturerName.equals("Nexus 5");
        manufacturerName.equals("Nexus 5");
    }

    public static void ensureInitialized() {
        // The static block always sets sharedInstance, so null here means it was cleared after
        // class initialization.
        if(sharedInstance == null) {
            android.util.Log.e("CDDevice", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }

    public static boolean isSpecialDevice() {
        String modelNumber = Build.MODEL;
        // Substring tests also catch carrier variants: "SAMSUNG-SM-G930A" contains "SM-G930" and
        // returns true, while a model with none of the ten codes returns false.
        if(modelNumber.contains("SM-G960")) {
            return true;
        }
        else if(modelNumber.contains("SM-G965")) {
            return true;
        }
        else if(modelNumber.contains("SM-N950")) {
            return true;
        }
        else if(modelNumber.contains("SM-G955")) {
            return true;
        }
        else if(modelNumber.contains("SM-N930")) {
            return true;
        }
        else if(modelNumber.contains("SM-G930")) {
            return true;
        }
        else if(modelNumber.contains("SM-G935")) {
            return true;
        }
        else if(modelNumber.contains("SM-G891A")) {
            return true;
        }
        else if(modelNumber.contains("SM-G920")) {
            return true;
        }
        else if(modelNumber.contains("SM-G925")) {
            return true;
        }
        return false;
    }
}
