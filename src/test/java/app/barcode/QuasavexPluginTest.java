/*
 * Tests the plugin through the same host setup as BarcodeHostExample. Each test attaches the
 * plugin to a new messenger and registry, and records every call the plugin sends to the Dart end
 * in received as "method arguments", in order of arrival. The tests check the reply to each
 * channel method and the error messages for missing keys. They also check the symbology
 * preferences written on creation, and a full decode: an NV21 frame holding an EAN-13, passed
 * through FrameSaveTask, must come back as a result message and leave capturing stopped.
 */
package app.barcode;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.widget.RelativeLayout;

import androidx.test.core.app.ApplicationProvider;

import app.camera.scan.Camera2Controller;
import app.camera.scan.FrameSaveTask;
import app.dispatch.MethodResult;

import binding.PluginBinding;

import channels.MethodChannel;

import com.google.android.gms.internal.measurement.AppContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.quasavex.BarcodeDecoder;
import com.quasavex.ShadowNativeLib;

import io.flutter.plugin.platform.PlatformViewRegistry;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import messaging.MessageCodec;
import messaging.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Der native Decoder läuft als Stand-in ShadowNativeLib (stubs/robolectric), der Flutter-Host als Stand-in in stubs/java
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeLib.class)
public class QuasavexPluginTest
{
    private final Application application = ApplicationProvider.getApplicationContext();

    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    /**
     * Holds entries such as "ERROR_CODE MISSING_LICENCE". The assertions compare the whole list,
     * so any extra message from the plugin fails them.
     */
    private final List<String> received = new ArrayList<>();

    private MethodChannel dart;

    @Before
    public void attachPlugin()
    {
        // The camera and permission must exist before the plugin is attached and a view is
        // created.
        BarcodeHostExample.addCamera(application);
        final Messenger messenger = new Messenger();
        new QuasavexPlugin().onAttachedToEngine(new PluginBinding(messenger, registry));

        // Dart-Seite: Nachrichten des Plugins mitschreiben
        dart = new MethodChannel(messenger.other, "QuasavexView");
        dart.setCallHandler(( call, result ) -> received.add(call.method + " " + call.arguments));
    }

    @After
    public void deactivateDecoder()
    {
        // Pairs with activateForTest in the decode test. It runs after every test, including those
        // that never activated the decoder.
        ShadowNativeLib.deactivateForTest();
    }

    private QuasavexPlatformView create( final Map<String, Object> params )
    {
        // Casts because the registry returns the view the factory built. The tests then reach into
        // the concrete view's fields.
        return (QuasavexPlatformView)registry.create("QuasavexPlatformView", application, 1, MessageCodec.INSTANCE.encodeMessage(params));
    }

    /**
     * Appends every reply to replies and records an unhandled method as "nicht behandelt", so
     * known and unknown methods show up in one ordered list.
     */
    private void call( final String method, final List<Object> replies )
    {
        dart.invoke(method, null, new MethodResult()
        {
            @Override
            public void reply( final Object result )
            {
                replies.add(result);
            }

            @Override
            public void notHandled()
            {
                replies.add("nicht behandelt");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reads BarcodeDecoder.cachedInstance, so a view must have been created before the first
        // call.
        shadowOf(BarcodeDecoder.cachedInstance.cameraHandler.getLooper()).idle(); // Kamera-Thread fertig (siehe BarcodeHostExample)
    }

    @Test
    public void registeredFactoryCreatesViewThatAnswersCalls()
    {
        final QuasavexPlatformView view = create(BarcodeHostExample.creationParams());

        assertTrue(view.getView() instanceof RelativeLayout);
        // With the invalid key from creationParams, the only message that creation sends is the
        // failed licence activation.
        assertEquals(List.of("ERROR_CODE Lizenz konnte nicht aktiviert werden."), received);

        final List<Object> replies = new ArrayList<>();
        // "UNBEKANNT" is no method the plugin knows, so it checks the notHandled path.
        for( final String method : List.of("START_CAMERA", "START_CAPTURING", "STOP_CAPTURING", "STOP_CAMERA_AND_CAPTURING", "UNBEKANNT") ) {
            call(method, replies);
        }
        assertEquals(List.of("started", "capturing_started", "capturing_stopped", "stopped", "nicht behandelt"), replies);
    }

    @Test
    public void missingLicenceKeyAndCustomerIdAreReported()
    {
        final Map<String, Object> params = BarcodeHostExample.creationParams();
        // Without customerId but with a licence key, creation reports that the customer ID was not
        // recognised.
        params.remove("customerId");
        create(params);
        // Both keys are now missing. The second entry shows that the missing licence is reported
        // instead of the customer ID, since exactly two messages arrive.
        params.remove("licenseKey");
        create(params);

        assertEquals(List.of("ERROR_CODE Customer-ID konnte nicht erkannt werden.", "ERROR_CODE MISSING_LICENCE"), received);
    }

    @Test
    public void requestedSymbologiesAreEnabledAndTheRestDisabled()
    {
        create(BarcodeHostExample.creationParams());

        // The default of -1 fails the check if a key was never written; 1 means enabled and 0
        // means disabled. Key names are spelled as they are stored, including "ENABLE" in upper
        // case for QR.
        assertEquals(1, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN13_Enable", -1));
        assertEquals(1, AppContext.getIntSettingFromPref("CDSDK_SYM_QR_ENABLE", -1));
        // Each symbology not in the requested list ("EAN-13", "QR Code") must be stored as 0.
        for( final String disabled : List.of("UPCA", "EAN8", "Code128", "DataMatrix", "Aztec", "PDF417", "Code39") ) {
            assertEquals(disabled, 0, AppContext.getIntSettingFromPref("CDSDK_SYM_" + disabled + "_Enable", -1));
        }
    }

    @Test
    public void barcodeInFrameComesBackAsResultAndCapturingStops() throws Exception
    {
        final QuasavexPlatformView view = create(BarcodeHostExample.creationParams());
        // The decoder is activated only after the view exists, so creation has already run with
        // the invalid key.
        ShadowNativeLib.activateForTest();
        final List<Object> replies = new ArrayList<>();
        call("START_CAMERA", replies);

        // die Vorschaufläche steht bereit (unter Robolectric meldet das die TextureView nicht selbst)
        final Camera2Controller camera = (Camera2Controller)view.scanner.cameraDriver;
        final TextureView preview = camera.cameraPreview;
        // Texture name 0. The listener is then called with 1080x1920 (width x height), the
        // portrait view of a 1920x1080 sensor that is mounted at 90 degrees.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 1080, 1920);
        call("START_CAPTURING", replies);

        // Bild 1920x1080 (NV21, Y-Ebene zuerst) mit einem aufrecht gehaltenen EAN-13 in der Mitte
        final BitMatrix code = new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 400, 200);
        // NV21 needs one luma byte per pixel plus half as much for chroma: 1920*1080 = 2,073,600,
        // and times 3/2 gives 3,110,400 bytes.
        final byte[] nv21 = new byte[1920 * 1080 * 3 / 2];
        // 255 everywhere makes a white frame, so the only dark pixels are the bars written below.
        Arrays.fill(nv21, (byte)255);
        for( int x = 0; x < 400; x++ ) {
            for( int y = 0; y < 200; y++ ) {
                // Code column x goes to frame row 340+x and code row y goes to frame column 860+y,
                // so the code is turned by 90 degrees. The 400x200 code covers rows 340 to 739 and
                // columns 860 to 1059, centred near (960, 540) of the 1920x1080 Y plane, and it
                // appears upright once the sensor's 90-degree orientation is applied.
                nv21[(340 + x) * 1920 + 860 + y] = code.get(x, y) ? 0 : (byte)255;
            }
        }
        // Puts the frame into the controller's buffer as a direct ByteBuffer.
        camera.frameBuffer = ByteBuffer.allocateDirect(nv21.length).put(nv21);
        // Runs the task synchronously on the test thread instead of waiting for the camera to
        // deliver a frame.
        new FrameSaveTask(camera, null, 1920, 1080).run();
        // Lets the result that was posted to the main thread reach the Dart end before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only the last message is checked, because earlier entries include the licence error from
        // creation.
        assertEquals("QUASAVEX_RESULT {data=4006381333931, symbology=EAN-13}", received.get(received.size() - 1));
        assertFalse(view.scanEngine.canDecode);
        assertFalse(view.scanner.ready);
    }
}
