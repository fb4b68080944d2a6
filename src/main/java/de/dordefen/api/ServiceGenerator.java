/*
 * Builds Retrofit service proxies on one shared OkHttp client that adds shop cookies, and
 * optionally a Basic Authorization header, to every request. createService asks getOkHttpClient
 * for the client. On first use, that method sets timeouts, TLS and the interceptor from
 * MyTimeApplication's settings and caches the result in static fields. For the test systems, the
 * TLS layer accepts a server chain only when some certificate in it matches a fixed SHA-1
 * fingerprint and each certificate below it is signed by its successor.
 */
package de.dordefen.api;

import android.os.Build;
import android.util.Base64;

import de.dordefen.MyTimeApplication;
import de.dordefen.helper.MyTimeCookieManager;
import de.dordefen.helper.MyTimeUtility;
import de.dordefen.helper.UrlManager;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    private final String TAG = getClass().getName();
    private static final int TIMEOUT_SEC = 60;

    private static OkHttpClient.Builder httpClientBuilder;
    private static OkHttpClient okHttpClient;
    private static X509TrustManager x509TrustManager;
    private static String authorizationBase64;
    private static MyTimeUtility myTimeUtility;


    private ServiceGenerator() { }                                       // Verhindert die Erzeugung von Klasseninstanzen

    /**
     * Each call builds a new Retrofit instance but reuses the cached client. The Authorization
     * value is stored after the client exists, which still works because the interceptor reads
     * authorizationBase64 on every request. Once set, it stays for all later requests of every
     * service.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {

        Retrofit retrofit = new Retrofit.Builder()
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();

        // Basic credentials are the Base64 of "user:password"; NO_WRAP keeps the encoded value on
        // one line so it forms a valid header.
        if (MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_GLOBAL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final byte[] plainTextBytes = "USERNAME:PASSWORD".getBytes(StandardCharsets.UTF_8);
            final String basicAuth = Base64.encodeToString(plainTextBytes, Base64.NO_WRAP);
            authorizationBase64 = "Basic " + basicAuth;
        }

        return retrofit.create(serviceClass);
    }


    /**
     * Returns the cached client, building it on the first call, so isDevMode and useSystem are
     * read only then. If configuration throws, a plain default OkHttpClient is returned without
     * the cookie interceptor, custom TLS or timeouts; it is not cached, so the next call tries
     * again.
     */
    public static OkHttpClient getOkHttpClient() {  // Statische Methode, die natürlich erst mal nicht danach fragt ob die Klasse bereits instanziiert wurde

        if(myTimeUtility == null) myTimeUtility = new MyTimeUtility();

        try {
            if(httpClientBuilder == null) {

                httpClientBuilder = new OkHttpClient.Builder();
                // Outside dev mode OkHttp's default timeouts apply.
                if(MyTimeApplication.isDevMode) {
                    httpClientBuilder.connectTimeout(TIMEOUT_SEC, TimeUnit.SECONDS);
                    httpClientBuilder.writeTimeout(TIMEOUT_SEC, TimeUnit.SECONDS);
                    httpClientBuilder.readTimeout(TIMEOUT_SEC, TimeUnit.SECONDS);
                }
                if(MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_LOCAL ||
                   MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_GLOBAL ||
                   MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_01 ||
                   MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_02 ||
                   MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_03)
                {
                    SSLSocketFactory sslSocketFactory = getSocketFactory();
                    // If the SSL context could not be created the factory is null, and the client
                    // keeps the platform's default trust checks.
                    if(sslSocketFactory != null) {

                        httpClientBuilder.sslSocketFactory(sslSocketFactory, getX509TrustManager());
                    }
                }
                // Only these two systems get the custom hostname verifier; the dev systems keep
                // the fingerprint check but default hostname checks.
                if(MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_GLOBAL ||
                   MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_LOCAL)
                {
                    httpClientBuilder.hostnameVerifier(myTimeUtility.createHostnameVerifier());
                }
                // Runs for every request on this client. header() replaces any Cookie or
                // Authorization header the service already set, and method(...) copies the
                // original method and body so only headers change.
                httpClientBuilder.addInterceptor(chain -> {
                    Request request = chain.request();
                    String cookieString = MyTimeCookieManager.getInstance().getCookies(UrlManager.SHOP_URL);

                    // Ohne vorhandene Cookies zuerst eigene Cookies anlegen, übertragen und speichern
                    if(cookieString == null || cookieString.isEmpty()) {

                        MyTimeCookieManager.getInstance().addHomemadeCookies();
                        MyTimeCookieManager.getInstance().transferCookiesToWebKitsCookieJar();
                        MyTimeCookieManager.getInstance().saveCookies();
                        cookieString = MyTimeCookieManager.getInstance().getCookies(UrlManager.SHOP_URL);
                    }

                    // A cookie string that is still missing becomes empty, so the request goes out
                    // with an empty Cookie header instead of failing.
                    if(cookieString == null) cookieString = "";

                    Request.Builder builder = request.newBuilder();
                    if(authorizationBase64 == null) {
                        builder.header("Cookie", cookieString).method(request.method(), request.body());
                    }
                    else {
                        builder.header("Cookie", cookieString).header("Authorization", authorizationBase64).method(request.method(), request.body());
                    }

                    request = builder.build();
                    return chain.proceed(request);
                });
            }

            if(okHttpClient == null) {

                okHttpClient = httpClientBuilder.build();
            }
            return okHttpClient;
        }
        catch (Exception e) {
            if(MyTimeApplication.isDevMode) e.printStackTrace();
        }

        return new OkHttpClient();
    }

    /**
     * Creates a TLS context whose only trust manager is the fingerprint-checking one. Key managers
     * are null, so no client certificate is offered. On NoSuchAlgorithm or KeyManagement failure
     * it returns null, which callers must handle.
     */
    public static SSLSocketFactory getSocketFactory() {
        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[] { getX509TrustManager() }, new java.security.SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            if(MyTimeApplication.isDevMode) e.printStackTrace();
        }

        if(sslContext == null) return null;
        else return sslContext.getSocketFactory();
    }

    // Prüft, dass jedes Zertifikat bis zum Index "last" vom jeweils nächsten Zertifikat der Kette signiert wurde
    private static void verifyChainSignatures(X509Certificate[] chain, int last) throws CertificateException {
        // Example: with last = 2 it checks chain[0] against chain[1]'s key and chain[1] against
        // chain[2]'s key. With last = 0 the loop does nothing, because the matched certificate is
        // the leaf itself. Any failed signature becomes a CertificateException and rejects the
        // chain.
        for (int j = 0; j < last; j++) {
            try {
                chain[j].verify(chain[j + 1].getPublicKey());
            } catch (java.security.GeneralSecurityException e) {
                throw new CertificateException("Zertifikatskette ungültig", e);
            }
        }
    }

    /**
     * Creates the trust manager once and returns the same instance afterwards, so the socket
     * factory and the OkHttp builder share it.
     */
    public static X509TrustManager getX509TrustManager() {

        if(x509TrustManager != null) return x509TrustManager;
        else {

            x509TrustManager = new X509TrustManager() {

                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                    // Client chains are judged by the same fingerprint rule as server chains.
                    checkServerTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

                    // Holds the last computed fingerprint so the rejection message can name it; it
                    // stays empty when the chain is empty.
                    String sha1 = "";

                    for (int i = 0; i < chain.length; i++) {
                        java.security.cert.X509Certificate cert = chain[i];

                        try {
                            // Überprüfen, dass das Zertifikat irgendeinem in der Liste übereinstimmt
                            sha1 = new String(Hex.encodeHex(DigestUtils.sha1(cert.getEncoded())));

                            // The scan runs from the leaf at index 0 upward, and the first match
                            // at index i is accepted. For example, a match at the intermediate (i
                            // = 1) means only the leaf's signature by that intermediate is
                            // verified; certificates above the match are not checked.
                            if ("2cf5a2c8c39eb5236c6f3f605c067a4741445021".equals(sha1) ||
                                "e995ef91268de15ca22c0c74cbe92eb6c831487e".equals(sha1) ||
                                "dfe2070c79e7ff36a925ffa327ffe3deecf8f9c2".equals(sha1) ||
                                "7e2f3a4f8fe8fa8a5730aeca029696637e986f3f".equals(sha1) ||
                                "9286a86da497dd80377965193e2d60cb958e2d66".equals(sha1) ||
                                "8b3c5b9b867d4be46d1cb5a01d45d67dc8e94082".equals(sha1) ||
                                "8b3c5b9b867d4be46d1cb5a01d45d67dc8e94082".equals(sha1) ||
                                "34b2a3cd2d2a156fa098e2ec17c322491d1e8f79".equals(sha1) ||
                                "c6cf82099ffa59a41fbaecc3fb490e9de5c0b7f9".equals(sha1)  ||
                                "d21ad997122a1113daa3f827e1ba71dc2cc439e1".equals(sha1))

                            {
                                verifyChainSignatures(chain, i);                                    // Signaturen bis zum gepinnten Zertifikat prüfen
                                return;                                                             // Einladen Ok.
                            }
                        }
                        catch (CertificateEncodingException e) {

                            // A certificate that cannot be encoded is skipped, and the scan
                            // continues with the next one.
                            e.printStackTrace();
                        }
                    }
                    // Reached when no certificate matched, including for an empty chain.
                    throw new CertificateException("Zertifikat mit dem Fingerprint \"" + sha1 + "\" kann nicht erkannt werden.");
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    // An empty array means no particular issuer is advertised as accepted.
                    return new X509Certificate[0];
                }

            };

            return x509TrustManager;
        }
    }
}
