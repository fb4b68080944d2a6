/*
 * Checks the toolbar barcode action from start to end. Without camera permission it requests
 * CAMERA with request code 1, and a denied answer shows the camera-disabled message. With the
 * permission granted it starts zxing's CaptureActivity. A returned EAN result then makes
 * MainActivity open a product list with a hint about alternatives. dialogText blocks until a
 * MaterialDialog is showing and returns its content text.
 */
package de.dordefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import de.dordefen.R;
import de.dordefen.ShopTestSupport;
import de.dordefen.activity.MainActivity;
import de.dordefen.adapter.CatalogProductsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /**
     * Waits until the newest dialog is a showing MaterialDialog, so the text is read only after
     * the asynchronous flow has opened it.
     */
    private static String dialogText() {
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void barcodeActionAsksForCameraThenScansAndShowsAlternatives() {
        MainActivity activity = ShopTestSupport.startApp();
        ShadowActivity shadow = shadowOf(activity);

        // ohne Kamerarecht: Anfrage (Code 1); abgelehnt -> Hinweis mit Weg in die Einstellungen
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_barcode));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Simulates the system's answer by passing a denied result back with the same request code
        // and permission array.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(activity.getString(R.string.errorMsgCameraDisabled), dialogText());
        // Dismissing it means the next dialogText call waits for a new showing dialog instead of
        // returning this one.
        ShadowDialog.getLatestDialog().dismiss();

        // erlaubt: zxings Scanner startet; sein Ergebnis (EAN zweier Produkte) führt zur Liste mit Hinweis auf Alternativen
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_barcode));
        // The started activity is only recorded, not run; its intent must name zxing's
        // CaptureActivity.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Delivers a scan result in zxing's extras: the scanned content and its format.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "4041929837564").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));
        // onPostResume is protected in Activity, so it is called through reflection to let
        // MainActivity handle the result.
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume"); // zurück aus dem Scanner
        assertEquals(activity.getString(R.string.errorMsgNotFoundProductAlternative), dialogText());
        // The product list is found by the CatalogFragment's simple class name used as tag.
        CatalogFragment list = (CatalogFragment) activity.getSupportFragmentManager().findFragmentByTag(CatalogFragment.class.getSimpleName());
        RecyclerView products = list.requireView().findViewById(R.id.recyclerview);
        // The adapter is set asynchronously; once it is a CatalogProductsAdapter it must hold the
        // two products.
        ShopTestSupport.waitFor(() -> products.getAdapter() instanceof CatalogProductsAdapter);
        assertEquals(2, products.getAdapter().getItemCount());
    }
}
