/*
 * Hosts a barcode scanner as a Flutter platform view. The constructor reads the creation
 * parameters and configures the shared camera, decoder and feedback singletons. It then activates
 * the license, enables only the requested symbologies and starts the camera. Start and stop work
 * is posted to a main-looper Handler as ScannerTask objects carrying a numeric action code, and
 * the scanningStarted flag keeps the start codes from being posted twice. Dart drives the view
 * over the "QuasavexView" channel, and failures go back over that channel as ERROR_CODE or
 * UNFORESEEN_ERROR invocations.
 */
package app.barcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import app.camera.scan.FeedbackPlayer;
import app.camera.scan.ScanMode;
import app.dispatch.MethodResult;

import calls.MethodCall;

import channels.MethodChannel;

import com.quasavex.JapanPostSettings;
import com.quasavex.KoreaPostSettings;
import com.quasavex.MsiPlesseySettings;
import com.quasavex.Matrix2Of5Settings;
import com.quasavex.MaxiCodeSettings;
import com.quasavex.Nec2Of5Settings;
import com.quasavex.Pdf417Settings;
import com.quasavex.PlesseySettings;
import com.quasavex.QrSettings;
import com.quasavex.RoyalMailSettings;
import com.quasavex.Straight2Of5Settings;
import com.quasavex.TelepenSettings;
import com.quasavex.TriopticSettings;
import com.quasavex.UpcaSettings;
import com.quasavex.UpceSettings;
import com.quasavex.UpuSettings;
import com.quasavex.UspsIntelligentMailSettings;
import com.quasavex.UspsPlanetSettings;
import com.quasavex.UspsPostnetSettings;
import com.quasavex.CameraController;
import com.quasavex.BarcodeDecoder;
import com.quasavex.LicenseManager;
import com.quasavex.AustraliaPostSymbology;
import com.quasavex.AztecSymbology;
import com.quasavex.CanadaPostSymbology;
import com.quasavex.CodabarSymbology;
import com.quasavex.CodaBlockSymbology;
import com.quasavex.Code11Symbology;
import com.quasavex.Code128Symbology;
import com.quasavex.Code32Symbology;
import com.quasavex.Code39Symbology;
import com.quasavex.Code49Symbology;
import com.quasavex.Code93Symbology;
import com.quasavex.CompositeCodeSymbology;
import com.quasavex.DataMatrixSymbology;
import com.quasavex.DotCodeSymbology;
import com.quasavex.DutchPostSymbology;
import com.quasavex.Ean13Symbology;
import com.quasavex.Ean8Symbology;
import com.quasavex.GridMatrixSymbology;
import com.quasavex.HanXinSymbology;
import com.quasavex.HongKong2Of5Symbology;
import com.quasavex.Iata2Of5Symbology;
import com.google.android.gms.internal.measurement.AppContext;
import com.google.android.gms.internal.measurement.G2_2;

import java.util.ArrayList;
import java.util.Map;

import messaging.CallHandler;
import messaging.Messenger;

public final class QuasavexPlatformView implements io.flutter.plugin.platform.PlatformView, CallHandler
{
    /**
     * Process-wide controller singleton, so camera settings made here are shared with any other
     * instance of this view.
     */
    public final CameraController scanner;

    public RelativeLayout scanLayout;

    public final BarcodeDecoder scanEngine;

    public final MethodChannel channel;

    /**
     * Used in this class only to turn the BARCODE_HIGHLIGHT_COLOR string into an int.
     */
    public final ScanConfig settings;

    public final DestinationBoxView boxOverlay;

    public final RelativeLayout rootLayout;

    /**
     * Stays true unless regionMode matches "DESTINATION_BOX" ignoring case; an unrecognised value
     * such as "box" keeps the default.
     */
    public boolean fullScreen = true;

    /**
     * Same rule for the border shape: only a "RECTANGLE" value turns it off.
     */
    public boolean squareBox = true;

    /**
     * Packed ARGB default, replaced whenever the constructor reaches the parseColor call.
     */
    public int highlightColor = -65281;

    public String customerId;

    public String licenseKey;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once by startScanning and never cleared in this class; it decides whether dispose and
     * STOP_CAMERA_AND_CAPTURING post a stop task.
     */
    public boolean scanningStarted;

    /**
     * Raw list of names from the parameters; only the five strings matched in the constructor's
     * switch have any effect.
     */
    public ArrayList symbologies;

    public QuasavexPlatformView( final Context context, final Messenger messenger, final Map params )
    {
        // Keeps the application context rather than the activity context in a static field, so the
        // stored reference lives as long as the app.
        AppContext.context = context.getApplicationContext();
        // The channel and its handler are set up first so that every later reportError or invoke
        // can reach Dart, even when setup fails.
        channel = new MethodChannel(messenger, "QuasavexView");
        channel.setCallHandler(this);

        scanner = CameraController.instance;
        // getClass throws NullPointerException if the singleton is null, stopping construction
        // here instead of at a later field access.
        scanner.getClass();

        try {
            scanner.driverType = 2;
            scanner.stopCamera2();
            scanner.initDriver();
        } catch( final Exception e ) {
            // A failed driver switch is only logged under the tag "CDL"; construction carries on
            // with whatever driver the controller already had.
            G2_2.j(e, new StringBuilder("unable to setCameraAPI: "), "CDL");
        }

        scanEngine = BarcodeDecoder.cachedInstance;
        final LicenseManager licenseManager = LicenseManager.sharedInstance;
        scanEngine.multiEnabled = true;

        licenseManager.enabledQualityChecks.contains(ScanMode.multicode);
        // Multi-code mode is on, but the limit of one code means each decode reports at most a
        // single barcode.
        scanEngine.maxCodes = 1;
        scanEngine.stopDecoding();
        scanner.cameraDriver.setZoom(2);

        final FeedbackPlayer feedbackPlayer = FeedbackPlayer.current;
        feedbackPlayer.getClass();
        // The static initialisation runs before the sound flag is set on the shared player.
        FeedbackPlayer.ensureInitialized();
        feedbackPlayer.soundEnabled = true;

        rootLayout = new RelativeLayout(context);
        settings = new ScanConfig();
        boxOverlay = new DestinationBoxView(context, scanner);

        boxOverlay.setDebugMode(false);

        // Without licenseKey the error is MISSING_LICENCE, and with licenseKey but no customerId
        // the German message is sent. In both cases the view still exists, but the license is not
        // activated and scanning never starts.
        if( params.containsKey("licenseKey") ) {
            if( params.containsKey("customerId") ) {
                licenseKey = (String)params.get("licenseKey");
                customerId = (String)params.get("customerId");
                try {
                    // Every cast here sits inside the try. For example, a
                    // DESTINATION_BOX_BORDER_WIDTH sent as a string throws ClassCastException,
                    // which reports an error and returns before license activation.
                    symbologies = (ArrayList)params.get("symbologies");
                    String regionMode = (String)params.get("regionMode");
                    String borderColor = (String)params.get("DESTINATION_BOX_BORDER_COLOR");
                    Integer borderWidth = (Integer)params.get("DESTINATION_BOX_BORDER_WIDTH");
                    String borderSquare = (String)params.get("DESTINATION_BOX_BORDER_SQUARE");
                    final String barcodeHighlightColor = (String)params.get("BARCODE_HIGHLIGHT_COLOR");
                    // Absent keys fall back to full-screen scanning and a square box.
                    if( regionMode == null ) {
                        regionMode = "FULL_SCREEN";
                    }
                    if( borderSquare == null ) {
                        borderSquare = "SQUARE";
                    }
                    if( regionMode.equalsIgnoreCase("FULL_SCREEN") ) {
                        fullScreen = true;
                    } else if( regionMode.equalsIgnoreCase("DESTINATION_BOX") ) {
                        fullScreen = false;
                    }
                    if( borderSquare.equalsIgnoreCase("SQUARE") ) {
                        squareBox = true;
                    } else if( borderSquare.equalsIgnoreCase("RECTANGLE") ) {
                        squareBox = false;
                    }
                    highlightColor = settings.parseColor(barcodeHighlightColor);
                    boxOverlay.setColor(borderColor);
                    boxOverlay.setStrokeWidth(borderWidth);
                    boxOverlay.setIsSquare(squareBox);
                } catch( Exception e ) {
                    reportError("Uebergabe der Barcodes konnten nicht erkannt werden.");
                    return;
                }
                try {
                    mainHandler = new Handler(Looper.getMainLooper());
                    licenseManager.libName = customerId;
                    // License activation comes before the symbology setup, and
                    // BarcodeResultHandler receives this view to hand results back.
                    licenseManager.activate(licenseKey, new BarcodeResultHandler(this));
                    // Everything is switched off, then only the requested names are switched on,
                    // giving an allow-list. A name such as "PDF417" matches no case and is skipped
                    // silently. A null list makes the for-each throw NullPointerException, which
                    // is caught below and sent as UNFORESEEN_ERROR.
                    disableAllSymbologies();
                    for( Object v : symbologies ) {
                        String symbology = (String)v;
                        switch( symbology ) {
                            case "UPC-A":
                                UpcaSettings.setUpcaEnabled(true);
                                continue;
                            case "QR Code":
                                QrSettings.setQrEnabled(true);
                                continue;
                            case "EAN-13":
                                Ean13Symbology.setEan13Enabled(true);
                                continue;
                            case "EAN-8":
                                Ean8Symbology.setEan8Enabled(true);
                                continue;
                            case "CODE128":
                                Code128Symbology.setCode128Enabled(true);
                                continue;
                        }
                    }
                    // Reached only when activation and the symbology setup did not throw.
                    startScanning();
                } catch( Exception e ) {
                    channel.invoke("UNFORESEEN_ERROR", e.getMessage(), null);
                }
            } else {
                reportError("Customer-ID konnte nicht erkannt werden.");
            }
        } else {
            reportError("MISSING_LICENCE");
        }
    }

    /**
     * The settings calls are static, so this resets decoder state for the whole process, not just
     * for this view.
     */
    public static void disableAllSymbologies()
    {
        AztecSymbology.setAztecEnabled(false);
        CodaBlockSymbology.disableCodaBlock();
        Code32Symbology.disableCode32();
        Code49Symbology.disableCode49();
        DataMatrixSymbology.setDataMatrixEnabled(false);
        GridMatrixSymbology.disableGridMatrix();
        DotCodeSymbology.setDotCodeEnabled(false);
        HanXinSymbology.disableHanXin();
        MaxiCodeSettings.disableMaxiCode();
        Pdf417Settings.setPdf417Enabled(false);
        Pdf417Settings.disableMicroPdf417();
        PlesseySettings.disablePlessey();
        QrSettings.setQrEnabled(false);
        QrSettings.setMicroQrEnabled(false);
        TelepenSettings.disableTelepen();
        TriopticSettings.disableTrioptic();
        AustraliaPostSymbology.disableAustraliaPost();
        CanadaPostSymbology.disableCanadaPost();
        DutchPostSymbology.disableDutchPost();
        JapanPostSettings.disableJapanPost();
        KoreaPostSettings.disableKoreaPost();
        RoyalMailSettings.disableRoyalMail();
        UspsPlanetSettings.disableUspsPlanet();
        UspsPostnetSettings.disableUspsPostnet();
        UspsIntelligentMailSettings.disableUspsIntelligentMail();
        UpuSettings.disableUpu();
        CodabarSymbology.setCodabarEnabled(false);
        Code128Symbology.setCode128Enabled(false);
        Code11Symbology.disableCode11();
        Code39Symbology.disableCode39();
        Code93Symbology.disableCode93();
        CompositeCodeSymbology.setCompositeComponentAEnabled(false);
        CompositeCodeSymbology.setCompositeComponentBEnabled(false);
        CompositeCodeSymbology.setCompositeComponentCEnabled(false);
        Ean13Symbology.setEan13Enabled(false);
        Ean8Symbology.setEan8Enabled(false);
        HongKong2Of5Symbology.disableHongKong2Of5();
        Iata2Of5Symbology.disableIata2Of5();
        Iata2Of5Symbology.disableIata2Of5();
        Matrix2Of5Settings.disableMatrix2Of5();
        MsiPlesseySettings.disableMsiPlessey();
        Nec2Of5Settings.disableNec2Of5();
        Straight2Of5Settings.disableStraight2Of5();
        UpcaSettings.setUpcaEnabled(false);
        UpceSettings.setUpceEnabled(false);
    }

    @Override
    public final void dispose() {
        channel.setCallHandler(null);
        if( scanningStarted ) {
            mainHandler.post(new ScannerTask(this, 4));
        }
    }

    /**
     * Sends the message as the arguments of an ERROR_CODE call on the view's channel, with no
     * result callback.
     */
    public final void reportError( final String message )
    {
        channel.invoke("ERROR_CODE", message, null);
    }

    /**
     * Safe to call repeatedly; only the first call posts actions 2 and 3. The main looper runs
     * them in posting order, so 2 always runs before 3.
     */
    public final void startScanning()
    {
        if( !scanningStarted ) {
            scanningStarted = true;
            mainHandler.post(new ScannerTask(this, 2));
            mainHandler.post(new ScannerTask(this, 3));
        }
    }

    @Override
    public final View getView()
    {
        return rootLayout;
    }

    @Override
    public final void onMethodCall( final MethodCall call, final MethodResult result )
    {
        final Handler h = mainHandler;
        switch( (String)call.method ) {
            case "START_CAPTURING":
                h.post(new ScannerTask(this, 5));
                scanner.cameraDriver.isModeSupported(1);
                result.reply("capturing_started");
                break;
            case "STOP_CAPTURING":
                // Stopping takes two steps: action 0 runs on the next loop pass, and action 1
                // waits at least 700 ms after posting.
                h.post(new ScannerTask(this, 0));
                h.postDelayed(new ScannerTask(this, 1), 700L);

                result.reply("capturing_stopped");
                break;
            case "STOP_CAMERA_AND_CAPTURING":
                // If scanning never started, nothing is posted, but Dart still receives "stopped".
                if( scanningStarted ) {
                    h.post(new ScannerTask(this, 4));
                }

                result.reply("stopped");
                break;
            case "START_CAMERA":
                // After the first start this is a no-op, yet the reply is still "started".
                startScanning();
                result.reply("started");
                break;
            default:
                // Unknown method names are reported to Dart as not implemented.
                result.notHandled();
        }
    }
}
