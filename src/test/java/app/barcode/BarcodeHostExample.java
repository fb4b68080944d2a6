/*
 * Plays the Flutter host for the plugin under Robolectric and prints every reply and every call
 * the plugin sends back. It first registers a back camera and the camera permission, then attaches
 * the plugin to a messenger and a view registry. The host creates the platform view from
 * codec-encoded creation parameters and sends four camera calls over the "QuasavexView" channel,
 * advancing the main looper one second after each call. After draining the camera thread, it
 * creates a second view with the licence key removed from the same parameter map, so the plugin's
 * report for that case is printed too.
 */
package app.barcode;

import android.Manifest;
import android.app.Application;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import androidx.test.core.app.ApplicationProvider;

import app.dispatch.MethodResult;

import binding.PluginBinding;

import channels.MethodChannel;

import com.quasavex.BarcodeDecoder;
import com.quasavex.ShadowNativeLib;

import io.flutter.plugin.platform.PlatformViewRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messaging.MessageCodec;
import messaging.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import static org.robolectric.Shadows.shadowOf;

// Beispiel: spielt unter Robolectric den Flutter-Host für QuasavexPlugin und gibt jede Antwort und jede Nachricht
// des Plugins aus. Start: mvn -B -ntp test -Dtest=BarcodeHostExample -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeLib.class)
public class BarcodeHostExample
{
    // Eine Rückkamera mit 1920x1080 für Vorschau (SurfaceTexture) und Bilder (YUV_420_888)
    public static void addCamera( final Application application )
    {
        // The characteristics start empty, and each key is set through the shadow so that
        // CameraManager reports exactly these values for the camera.
        final CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(camera).set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{ 1, 3, 4 });
        // Each format offers exactly one size, so a lookup of output sizes for either the preview
        // or the image format yields only 1920x1080.
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080))
                .build());
        // Registered under id "0" on the application's CameraManager, where the plugin's camera
        // code can enumerate it.
        shadowOf(application.getSystemService(CameraManager.class)).addCamera("0", camera);
        // Permission checks against the application then report CAMERA as granted. Both this and
        // the camera registration have to happen before the plugin opens the camera.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Returns a new mutable HashMap on each call, so callers such as the tests can remove keys
     * without affecting later calls.
     */
    public static Map<String, Object> creationParams()
    {
        final Map<String, Object> params = new HashMap<>();
        // This key is not valid, so creating a view with these parameters reports a failed licence
        // activation; QuasavexPluginTest asserts exactly that message.
        params.put("licenseKey", "KEIN-GUELTIGER-SCHLUESSEL");
        params.put("customerId", "Kunde-1");
        // The list is copied into an ArrayList, so the map holds a plain mutable list rather than
        // the immutable result of List.of.
        params.put("symbologies", new ArrayList<>(List.of("EAN-13", "QR Code")));
        params.put("regionMode", "DESTINATION_BOX");
        // Colours are passed as eight-digit hex strings, while the border width is passed as an
        // Integer.
        params.put("DESTINATION_BOX_BORDER_COLOR", "FF00FF00");
        params.put("DESTINATION_BOX_BORDER_WIDTH", 4);
        params.put("DESTINATION_BOX_BORDER_SQUARE", "RECTANGLE");
        params.put("BARCODE_HIGHLIGHT_COLOR", "FFFF0000");
        return params;
    }

    @Test
    public void playFlutterHost()
    {
        final Application application = ApplicationProvider.getApplicationContext();
        addCamera(application);

        final Messenger messenger = new Messenger();
        final PlatformViewRegistry registry = new PlatformViewRegistry();
        // Attaching registers the "QuasavexPlatformView" factory in the registry and the plugin's
        // channel on the messenger, so it must come before create and invoke.
        new QuasavexPlugin().onAttachedToEngine(new PluginBinding(messenger, registry));

        // A channel on messenger.other acts as the Dart end. Calls sent here reach the plugin, and
        // the plugin's calls arrive at this handler.
        final MethodChannel dart = new MethodChannel(messenger.other, "QuasavexView");
        // Only prints each incoming call; the result is never answered.
        dart.setCallHandler(( call, result ) -> System.out.println("Plugin an Host: " + call.method + " " + call.arguments));

        final Map<String, Object> params = creationParams();
        System.out.println("Host erzeugt QuasavexPlatformView mit " + params);
        // The parameters are encoded with the same MessageCodec the plugin decodes with. View id 1
        // is used for the first view.
        registry.create("QuasavexPlatformView", application, 1, MessageCodec.INSTANCE.encodeMessage(params));

        // The order matters: the camera starts before capturing, and capturing stops before the
        // camera and capturing are stopped together.
        for( final String method : List.of("START_CAMERA", "START_CAPTURING", "STOP_CAPTURING", "STOP_CAMERA_AND_CAPTURING") ) {
            // Every call carries null arguments; the method name alone selects the action.
            dart.invoke(method, null, new MethodResult()
            {
                @Override
                public void reply( final Object result )
                {
                    System.out.println("Host " + method + ": Antwort " + result);
                }

                @Override
                public void notHandled()
                {
                    System.out.println("Host " + method + ": nicht behandelt");
                }
            });
            // Robolectric's main looper is paused, so advancing it one second lets replies and
            // delayed tasks that were posted during the call run before the next call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // Kamera-Thread die Freigabe beenden lassen: unter Robolectric steht die Uhr, Camera2Controller.startPreview2 wartete
        // sonst auf block(1) ohne Ende (auf dem Gerät nach 1 ms)
        shadowOf(BarcodeDecoder.cachedInstance.cameraHandler.getLooper()).idle();
        // Removes the key from the same map, so the second view gets the same parameters apart
        // from the licence key.
        params.remove("licenseKey");
        System.out.println("Host erzeugt QuasavexPlatformView ohne licenseKey");
        // Uses view id 2 so that it differs from the first view's id.
        registry.create("QuasavexPlatformView", application, 2, MessageCodec.INSTANCE.encodeMessage(params));
    }
}
