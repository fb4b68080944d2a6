/*
 * Runs one scanner step, chosen by the action number, against the shared state of a
 * QuasavexPlatformView: its CameraController, BarcodeDecoder, root and scan layouts, and
 * DestinationBoxView overlay. Step 2 installs a BarcodeResultHandler, which posts steps 0 and 1
 * when a result arrives, and assigns scanLayout, which steps 1, 3 and 4 read. Step 3 builds the
 * decode region from the same ScanConfig sizing the overlay uses, the default branch arms
 * decoding, and step 4 detaches the views and stops the camera.
 */
package app.barcode;

import android.graphics.Rect;
import android.os.Build;
import android.widget.RelativeLayout;

import com.quasavex.CameraController;
import com.quasavex.BarcodeDecoder;
import com.google.android.gms.internal.measurement.G2_2;

/**
 * One scanner step run on the main thread: 0 stops capturing, 1 removes the overlay child,
 * 2 attaches the camera view, 3 sets the decode region, 4 stops the camera, otherwise starts capturing.
 */
public final class ScannerTask implements Runnable {

    /**
     * Values 0 to 4 select a fixed step; any other value runs the default branch.
     */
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

                // Decoding stops first; only the default branch sets canDecode again.
                view0.scanEngine.stopDecoding();

                CameraController scanner = view0.scanner;

                if( scanner.ready ) {
                    scanner.ready = false;
                }
                break;
            case 1:
                final QuasavexPlatformView view1 = this.view;

                // The child at index 1 is removed only when at least two children exist, and index
                // 0 is always left in place.
                if( view1.scanLayout.getChildCount() > 1 ) {
                    final RelativeLayout scanLayout = view1.scanLayout;
                    scanLayout.removeView(scanLayout.getChildAt(1));
                }
                break;
            case 2:
                final QuasavexPlatformView view2 = this.view;

                // Each attach binds a new handler to this view, so results delivered to it post
                // steps 0 and 1 against the same view.
                final BarcodeResultHandler handler = new BarcodeResultHandler(view2);

                scanner = view2.scanner;
                scanner.frameHandler = handler;
                scanner.cameraDriver.openCamera2();
                scanner.cameraStarted = true;

                view2.scanLayout = scanner.cameraDriver.getPreviewLayout();

                final RelativeLayout rootLayout = view2.rootLayout;
                final DestinationBoxView boxOverlay = view2.boxOverlay;

                // A preview layout that already has a parent is detached along with the overlay
                // first, because addView rejects a child that still has a parent.
                if( null != view2.scanLayout && null != view2.scanLayout.getParent() ) {
                    rootLayout.removeView(view2.scanLayout);
                    rootLayout.removeView(boxOverlay);
                    rootLayout.invalidate();
                }

                rootLayout.addView(view2.scanLayout);

                // In full-screen mode no overlay is added, and step 3 then uses an all-zero
                // region.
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

                    // The horizontal bounds come from the height figures and the vertical bounds
                    // from the width figures. E.g. facing 2, not square: height 450 and half
                    // height 960 give left 735 and right 1185, while width 600 and half width 540
                    // give top 240 and bottom 840.
                    box = new Rect((int)((float)halfHeight - height / 2.0F),
                            (int)((float)halfWidth - width / 2.0F),
                            (int)((float)halfHeight + height / 2.0F),
                            (int)((float)halfWidth + width / 2.0F));

                    region = box;
                } else {
                    // Used when scanLayout is unset or the view is full-screen.
                    region = new Rect(0, 0, 0, 0);
                }

                view3.scanEngine.setRegionOfInterest(region, true, false, true);
                break;
            case 4:
                final QuasavexPlatformView view4 = this.view;

                view4.scanEngine.stopDecoding();

                if (null == CameraController.cachedInstance) {
                    scanner = view4.scanner;

                    scanner.getClass();
                } else {
                    scanner = view4.scanner;

                    scanner.cameraDriver.closeCamera();
                }

                // Same detach as step 2, skipped when the preview layout was never attached.
                if( null != view4.scanLayout && null != view4.scanLayout.getParent() ) {
                    final RelativeLayout layout = view4.rootLayout;

                    layout.removeView(view4.scanLayout);
                    layout.removeView(view4.boxOverlay);
                    layout.invalidate();
                }

                scanner = view4.scanner;

                scanner.stopCamera2();
                view4.scanningStarted = false;
                break;
            default:
                final QuasavexPlatformView view5 = this.view;

                // Models whose name starts with "Nexus" get ready false and every other model gets
                // true; the field is written only when it differs.
                boolean enable = Build.MODEL.startsWith("Nexus");
                enable = !enable;

                if( enable != view5.scanner.ready ) {
                    scanner = view5.scanner;
                    scanner.ready = enable;
                }

                try {
                    // A failure copying highlightColor is caught and reported, so decoding is
                    // still armed below.
                    view5.scanner.highlightColor = view5.highlightColor;
                } catch( Exception e ) {
                    final StringBuilder message = new StringBuilder("Error in setHighLightBarcodes: ");

                    G2_2.j(e, message, "CDL");
                }

                final BarcodeDecoder engine = view5.scanEngine;

                // Setting the flags and checking decodeHandler happen under the decoder's lock, so
                // two starts taking this lock cannot both see no handler and start a second decode
                // thread.
                synchronized(engine) {
                    engine.canDecode = true;
                    engine.decoderState = 1;
                    if ( null == engine.decodeHandler) {
                        engine.startDecodeThread();
                    }
                }
        }

    }
}
