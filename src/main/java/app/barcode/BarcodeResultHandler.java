/*
 * Turns the first entry of a scan result array into a map holding the decoded text and a readable
 * symbology name, then posts it to the view's main handler. Before that it posts ScannerTask step
 * 0 at once and step 1 after 700 ms, so decoding is stopped and the scan layout's second child
 * removed around the hand-off of the result.
 */
package app.barcode;

import app.camera.scan.ScanResult;
import app.dispatch.TaskRunnable;

import java.util.HashMap;
import java.util.Map;

public final class BarcodeResultHandler {

    /**
     * Shared with the ScannerTask and TaskRunnable objects posted here; its mainHandler runs them
     * in posting order.
     */
    public final QuasavexPlatformView view;

    public BarcodeResultHandler( final QuasavexPlatformView view )
    {
        this.view = view;
    }

    public void handleResults( final ScanResult[] results )
    {
        final QuasavexPlatformView target = this.view;

        // Only the first result is used; a null or empty array, or a first result whose bitCount
        // is 2, posts nothing at all.
        if( null != results && results.length > 0 && 2 != results[0].bitCount ) {
            target.mainHandler.post(new ScannerTask(target, 0));
            target.mainHandler.postDelayed(new ScannerTask(target, 1), 700L);

            final Map barcode = new HashMap();

            barcode.put("data", results[0].text);

            // Unknown labels are passed on unchanged
            String symbology = results[0].label;

            // Maps the lower-camel labels to display names, e.g. "ean13" becomes "EAN-13"; the
            // last case needs no break because the switch ends there.
            switch( symbology ) {
                case "qrCode":
                    symbology = "QR Code";
                    break;
                case "ean8":
                    symbology = "EAN-8";
                    break;
                case "upca":
                    symbology = "UPC-A";
                    break;
                case "ean13":
                    symbology = "EAN-13";
                    break;
                case "code128":
                    symbology = "CODE128";
            }

            barcode.put("symbology", symbology);
            // Queued behind step 0, so it runs after decoding has stopped; step 1 still waits for
            // its 700 ms delay.
            target.mainHandler.post(new TaskRunnable(2, target, barcode));
        }

    }
}
