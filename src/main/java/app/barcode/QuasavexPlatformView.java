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

import com.quasavex.B_2;
import com.quasavex.C_2;
import com.quasavex.D_2;
import com.quasavex.E_2;
import com.quasavex.F_2;
import com.quasavex.G_2;
import com.quasavex.H_2;
import com.quasavex.I_2;
import com.quasavex.J_2;
import com.quasavex.K_2;
import com.quasavex.L_2;
import com.quasavex.M_2;
import com.quasavex.N_2;
import com.quasavex.O_2;
import com.quasavex.P_2;
import com.quasavex.Q_2;
import com.quasavex.S_2;
import com.quasavex.T_2;
import com.quasavex.U_2;
import com.quasavex.a_2;
import com.quasavex.b_2;
import com.quasavex.c_2;
import com.quasavex.e_2;
import com.quasavex.f_2;
import com.quasavex.g_2;
import com.quasavex.h_2;
import com.quasavex.i_2;
import com.quasavex.j_2;
import com.quasavex.k_2;
import com.quasavex.l_2;
import com.quasavex.m_2;
import com.quasavex.n_2;
import com.quasavex.o_2;
import com.quasavex.p_2;
import com.quasavex.q_2;
import com.quasavex.r_2;
import com.quasavex.s_2;
import com.quasavex.t;
import com.quasavex.u_2;
import com.quasavex.w_2;
import com.quasavex.x_2;
import com.quasavex.y_2;
import com.quasavex.z_2;
import com.google.android.gms.internal.measurement.G2_2;

import java.util.ArrayList;
import java.util.Map;

import messaging.CallHandler;
import messaging.Messenger;

public final class QuasavexPlatformView implements io.flutter.plugin.platform.f_2, CallHandler
{
    public final a_2 scanner;

    public RelativeLayout scanLayout;

    public final b_2 scanEngine;

    public final MethodChannel channel;

    public final ScanConfig settings;

    public final DestinationBoxView boxOverlay;

    public final RelativeLayout rootLayout;

    public boolean fullScreen = true;

    public boolean squareBox = true;

    public int highlightColor = -65281;

    public String customerId;

    public String licenseKey;

    public Handler mainHandler;

    public boolean scanningStarted;

    public ArrayList symbologies;

    public QuasavexPlatformView( final Context context, final Messenger messenger, final Map params )
    {
        channel = new MethodChannel(messenger, "QuasavexView");
        channel.setCallHandler(this);

        scanner = a_2.J;
        scanner.getClass();

        try {
            scanner.G = 2;
            scanner.d();
            scanner.c();
        } catch( final Exception e ) {
            G2_2.j(e, new StringBuilder("unable to setCameraAPI: "), "CDL");
        }

        scanEngine = b_2.A;
        final c_2 licenseManager = c_2.k;
        scanEngine.j = true;

        licenseManager.f.contains(ScanMode.multicode);
        scanEngine.c = 1;
        scanEngine.j();
        scanner.g.q(2);

        final FeedbackPlayer feedbackPlayer = FeedbackPlayer.current;
        feedbackPlayer.getClass();
        FeedbackPlayer.ensureInitialized();
        feedbackPlayer.soundEnabled = true;

        rootLayout = new RelativeLayout(context);
        settings = new ScanConfig();
        boxOverlay = new DestinationBoxView(context, scanner);

        boxOverlay.setDebugMode(false);

        if( params.containsKey("licenseKey") ) {
            if( params.containsKey("customerId") ) {
                licenseKey = (String)params.get("licenseKey");
                customerId = (String)params.get("customerId");
                try {
                    symbologies = (ArrayList)params.get("symbologies");
                    String regionMode = (String)params.get("regionMode");
                    String borderColor = (String)params.get("DESTINATION_BOX_BORDER_COLOR");
                    Integer borderWidth = (Integer)params.get("DESTINATION_BOX_BORDER_WIDTH");
                    String borderSquare = (String)params.get("DESTINATION_BOX_BORDER_SQUARE");
                    final String barcodeHighlightColor = (String)params.get("BARCODE_HIGHLIGHT_COLOR");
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
                    licenseManager.a = customerId;
                    licenseManager.c(licenseKey, new BarcodeResultHandler(this));
                    disableAllSymbologies();
                    for( Object v : symbologies ) {
                        String symbology = (String)v;
                        switch( symbology ) {
                            case "UPC-A":
                                O_2.a(true);
                                continue;
                            case "QR Code":
                                J_2.d(true);
                                continue;
                            case "EAN-13":
                                t.a(true);
                                continue;
                            case "EAN-8":
                                u_2.a(true);
                                continue;
                            case "CODE128":
                                k_2.a(true);
                                continue;
                        }
                    }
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

    public static void disableAllSymbologies()
    {
        f_2.a(false);
        i_2.a();
        l_2.a();
        n_2.a();
        q_2.a(false);
        w_2.a();
        r_2.a(false);
        x_2.a();
        F_2.a();
        H_2.c(false);
        H_2.b();
        I_2.a();
        J_2.d(false);
        J_2.c(false);
        M_2.a();
        N_2.a();
        e_2.a();
        g_2.a();
        s_2.a();
        B_2.a();
        C_2.a();
        K_2.a();
        T_2.a();
        U_2.a();
        S_2.a();
        Q_2.a();
        h_2.a(false);
        k_2.a(false);
        j_2.a();
        m_2.a();
        o_2.a();
        p_2.b(false);
        p_2.c(false);
        p_2.d(false);
        t.a(false);
        u_2.a(false);
        y_2.a();
        z_2.a();
        z_2.a();
        E_2.a();
        D_2.a();
        G_2.a();
        L_2.a();
        O_2.a(false);
        P_2.a(false);
    }

    @Override
    public final void b() {
        channel.setCallHandler(null);
        if( scanningStarted ) {
            mainHandler.post(new ScannerTask(this, 4));
        }
    }

    public final void reportError( final String message )
    {
        channel.invoke("ERROR_CODE", message, null);
    }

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
                scanner.g.j(1);
                result.reply("capturing_started");
                break;
            case "STOP_CAPTURING":
                h.post(new ScannerTask(this, 0));
                h.postDelayed(new ScannerTask(this, 1), 700L);

                result.reply("capturing_stopped");
                break;
            case "STOP_CAMERA_AND_CAPTURING":
                if( scanningStarted ) {
                    h.post(new ScannerTask(this, 4));
                }

                result.reply("stopped");
                break;
            case "START_CAMERA":
                startScanning();
                result.reply("started");
                break;
            default:
                result.notHandled();
        }
    }
}
