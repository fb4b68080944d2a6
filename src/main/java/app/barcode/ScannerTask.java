package app.barcode;

import android.graphics.Rect;
import android.os.Build;
import android.widget.RelativeLayout;

import com.quasavex.a_2;
import com.quasavex.b_2;
import com.google.android.gms.internal.measurement.G2_2;

/**
 * One scanner step run on the main thread: 0 stops capturing, 1 removes the overlay child,
 * 2 attaches the camera view, 3 sets the decode region, 4 stops the camera, otherwise starts capturing.
 */
public final class ScannerTask implements Runnable {

    public final int action;

    public final QuasavexPlatformView view;

    public ScannerTask( final QuasavexPlatformView view, final int action )
    {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run()
    {
        switch(this.action) {
            case 0:
                final QuasavexPlatformView view0 = this.view;

                view0.scanEngine.j();

                a_2 scanner = view0.scanner;

                if( scanner.c ) {
                    scanner.c = false;
                }
                break;
            case 1:
                final QuasavexPlatformView view1 = this.view;

                if( view1.scanLayout.getChildCount() > 1 ) {
                    final RelativeLayout scanLayout = view1.scanLayout;
                    scanLayout.removeView(scanLayout.getChildAt(1));
                }
                break;
            case 2:
                final QuasavexPlatformView view2 = this.view;

                final BarcodeResultHandler handler = new BarcodeResultHandler(view2);

                scanner = view2.scanner;
                scanner.u = handler;
                scanner.g.k();
                scanner.t = true;

                view2.scanLayout = scanner.g.n();

                final RelativeLayout rootLayout = view2.rootLayout;
                final DestinationBoxView boxOverlay = view2.boxOverlay;

                if( null != view2.scanLayout && null != view2.scanLayout.getParent() ) {
                    rootLayout.removeView(view2.scanLayout);
                    rootLayout.removeView(boxOverlay);
                    rootLayout.invalidate();
                }

                rootLayout.addView(view2.scanLayout);

                if( !view2.fullScreen ) {
                    rootLayout.addView(boxOverlay);
                }

                break;
            case 3:
                final QuasavexPlatformView view3 = this.view;

                Rect region;

                if( null != view3.scanLayout && !view3.fullScreen ) {
                    Rect box;

                    final ScanConfig settings = view3.settings;
                    scanner = view3.scanner;

                    final float width = settings.getPreferWidth(scanner);
                    final float height = settings.getPreferHeight(scanner, view3.squareBox);

                    final int halfWidth = settings.maxWidth(scanner) / 2;
                    final int halfHeight = settings.maxHeight(scanner) / 2;

                    box = new Rect((int)((float)halfHeight - height / 2.0F),
                            (int)((float)halfWidth - width / 2.0F),
                            (int)((float)halfHeight + height / 2.0F),
                            (int)((float)halfWidth + width / 2.0F));

                    region = box;
                } else {
                    region = new Rect(0, 0, 0, 0);
                }

                view3.scanEngine.d(region, true, false, true);
                break;
            case 4:
                final QuasavexPlatformView view4 = this.view;

                view4.scanEngine.j();

                if (null == a_2.I) {
                    scanner = view4.scanner;

                    scanner.getClass();
                } else {
                    scanner = view4.scanner;

                    scanner.g.g();
                }

                if( null != view4.scanLayout && null != view4.scanLayout.getParent() ) {
                    final RelativeLayout layout = view4.rootLayout;

                    layout.removeView(view4.scanLayout);
                    layout.removeView(view4.boxOverlay);
                    layout.invalidate();
                }

                scanner = view4.scanner;

                scanner.d();
                view4.scanningStarted = false;
                break;
            default:
                final QuasavexPlatformView view5 = this.view;

                boolean enable = Build.MODEL.startsWith("Nexus");
                enable = !enable;

                if( enable != view5.scanner.c ) {
                    scanner = view5.scanner;
                    scanner.c = enable;
                }

                try {
                    view5.scanner.w = view5.highlightColor;
                } catch( Exception e ) {
                    final StringBuilder message = new StringBuilder("Error in setHighLightBarcodes: ");

                    G2_2.j(e, message, "CDL");
                }

                final b_2 engine = view5.scanEngine;

                synchronized(engine) {
                    engine.a = true;
                    engine.s = 1;
                    if ( null == engine.g) {
                        engine.i();
                    }
                }
        }

    }
}
