package de.dordefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Startet die App wie Android: Robolectric legt zuerst die Application aus dem Manifest
 * (MyTimeApplication) an, dann wird die Launcher-Activity des Manifests gestartet. Danach läuft die App
 * ein paar Sekunden (Antworten oder Fehler der Serveranfragen kommen an), die Texte auf dem Bildschirm
 * werden ausgegeben und ein Bildschirmfoto nach target/screenshots/start.png geschrieben.
 * Aufruf: mvn -B -ntp test -Dtest=StartApp (im normalen Testlauf ausgeschlossen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * How long the app is left running, from the system property mytime.settle.ms with a default
     * of 3000 ms. For example, -Dmytime.settle.ms=6000 gives slow server replies twice as long to
     * arrive.
     */
    private static final long SETTLE_MS = Long.getLong("mytime.settle.ms", 3000);

    @Test
    public void start() throws Exception {
        // Ersatz-Shopserver: liegt shopserver.ShopServer auf dem Klassenpfad, wird er gestartet und die App
        // über die System-Property mytime.shop.url (siehe UrlManager) auf ihn gerichtet. Ohne ihn spricht die
        // App den Live-Shop an; dessen Anfragen scheitern hier und laufen in die Fehlerzweige der App.
        Object server = null;
        try {
            Class<?> serverClass = Class.forName("shopserver.ShopServer");
            // Port 0 lets the server choose a free port, and getUrl reports the one it took. Going
            // through reflection lets this test compile and run without the server class.
            server = serverClass.getMethod("start", int.class).invoke(null, 0);
            String url = (String) serverClass.getMethod("getUrl").invoke(server);
            // This has to be set before the launcher activity is built below, so that the app's
            // first requests already go to this server.
            System.setProperty("mytime.shop.url", url);
            System.out.println("Shopserver: " + url);
        } catch (ClassNotFoundException e) {
            System.out.println("Kein shopserver.ShopServer auf dem Klassenpfad, App spricht " + "den Live-Shop an");
        }

        try {
            Context context = ApplicationProvider.getApplicationContext();
            System.out.println("Application: " + context.getClass().getName());

            // Launcher-Activity aus dem Manifest
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            // This is null if the manifest declares no launcher activity, and then the next line
            // throws a NullPointerException.
            ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
            launcher.setClassName(context, info.activityInfo.name);
            System.out.println("Launcher-Activity: " + info.activityInfo.name);

            // Bilder (Frames) nur, wenn die Uhr weiterläuft: sonst rückt jedes Frame die Uhr vor, und die endlose
            // Animation von MyTimeProgressBar ließe idle() nie enden
            ShadowChoreographer.setPaused(true);

            @SuppressWarnings("unchecked")
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            // wie ShopTestSupport.startApp: der Server antwortet erst nach dem Start (auf dem Gerät eine Nachricht)
            ActivityController<? extends Activity> controller;
            // Holding the server's monitor during setup() holds back its replies until the
            // activity is fully created. Without a server, the class lock only keeps the same code
            // path.
            synchronized (server != null ? server : StartApp.class) {
                controller = Robolectric.buildActivity(activityClass, launcher).setup();
            }
            Activity activity = controller.get();

            // App zur Ruhe kommen lassen: Hauptthread abarbeiten, Antworten aus dem Netz abwarten
            long end = System.currentTimeMillis() + SETTLE_MS;
            // This loop runs at least once. Each pass advances the main looper's clock by 100 ms
            // and also sleeps 100 ms of real time, so OkHttp threads can deliver. The default of
            // 3000 ms gives about 30 passes.
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            } while (System.currentTimeMillis() < end);

            View root = activity.getWindow().getDecorView();
            // 720 × 1280 px is 360 × 640 dp at xhdpi (factor 2), which matches the @Config
            // qualifiers. Measuring and laying out by hand is needed because the paused
            // choreographer produces no frames that would do it.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);

            System.out.println("Texte auf dem Bildschirm:");
            printTexts(root);

            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/start.png");
            // The result of mkdirs is ignored. If the directory cannot be created, the
            // FileOutputStream below throws.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Bildschirmfoto: " + out.getAbsolutePath());
        } finally {
            // This runs in finally, so the server is stopped even when launching or drawing fails.
            if (server != null) {
                server.getClass().getMethod("stop").invoke(server);
            }
        }
    }

    /**
     * Prints depth first. A hidden view is skipped together with its whole subtree, and empty
     * texts are left out.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
