package de.dordefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import de.dordefen.activity.MainActivity;
import de.dordefen.helper.Preferences;
import de.dordefen.helper.UrlManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import shopserver.ShopServer;

/**
 * Gemeinsamer Testaufbau: der Ersatz-Shopserver (einmal je Sandbox) und die App, gestartet wie vom Launcher.
 */
public final class ShopTestSupport
{
    private static ShopServer server;

    /** Startet den Server und richtet die App darauf aus; vor dem ersten Laden von UrlManager aufrufen. */
    public static synchronized ShopServer server()
    {
        if (server == null)
        {
            server = ShopServer.start(0);
        }
        System.setProperty(UrlManager.PROPERTY_SHOP_URL, server.getUrl());
        return server;
    }

    /**
     * Für PDF-Downloads: HttpsURLConnection (PDFDownload) vertraut dem Testzertifikat des HTTPS-Zugangs wie ein Gerät mit
     * installiertem Zertifikat. FileProvider merkt sich seine Verzeichnisse statisch, Robolectric gibt aber jedem Test ein
     * neues Dateiverzeichnis: die gemerkten Pfade werden vergessen.
     */
    public static void prepareDownloads() throws Exception
    {
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        KeyStore keys = KeyStore.getInstance("PKCS12"), trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/localhost.p12"))
        {
            keys.load(in, "shopserver".toCharArray());
        }
        trusted.load(null, null);
        trusted.setCertificateEntry("shop", keys.getCertificate("shopserver"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX"); // TLS wie auf dem Gerät von Conscrypt (Robolectric setzt es vor das JDK)
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Setzt die Push-Registrierungs-ID; Sendungen früherer Tests, die noch auf eine ID warten (alle 2 s), gehen vorher ab. */
    public static void pushToken(String token) throws InterruptedException
    {
        Preferences.saveToPreferences(Preferences.PUSH_DEVICE_ID, token);
        Thread.sleep(2100);
    }

    /** Startet MainActivity gegen den Server und wartet, bis die Startanfragen beantwortet sind. */
    public static MainActivity startApp()
    {
        MainActivity activity = launchApp().get();
        settle();
        return activity;
    }

    /** Startet MainActivity gegen den Server wie vom Launcher; für Tests, die den Lebenszyklus selbst weiterführen. */
    public static ActivityController<MainActivity> launchApp()
    {
        ShopServer shop = server();
        ShadowChoreographer.setPaused(true); // die endlose Ladeanimation ließe idle() nie enden
        // Auf dem Gerät läuft der Start (create bis sichtbar) in einer Nachricht, Antworten kommen erst danach an;
        // Robolectric arbeitet dazwischen den Hauptthread ab. Der Server antwortet daher erst nach setup().
        synchronized (shop)
        {
            return Robolectric.buildActivity(MainActivity.class).setup();
        }
    }

    /** Arbeitet den Hauptthread ab, bis die Bedingung gilt (Antworten kommen über den Hauptthread, siehe TestMyTimeApplication); höchstens 10 s. */
    public static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("Bedingung nicht erreicht");
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Lässt laufende Anfragen ankommen: arbeitet den Hauptthread ab, bis eine Weile nichts mehr kommt. */
    public static void settle()
    {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end)
        {
            if (!shadowOf(Looper.getMainLooper()).isIdle())
            {
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }
}
