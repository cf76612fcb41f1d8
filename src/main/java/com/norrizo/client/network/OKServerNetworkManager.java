/*
 * Sends text commands as HTTPS POSTs to the cloud service through an OkHttp client that trusts a
 * single CA certificate loaded from a raw resource. The constructor, or a later setContext call,
 * builds that client and send uses it. If the context is null or setup fails, client stays null
 * and send ends in its catch block, returning null. The host-name check accepts only the service
 * host, and the platform's default verifier must also agree. Each response has its server
 * certificate pins logged before the body is returned as a string.
 */
package com.norrizo.client.network;

import android.content.Context;
import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.CertificatePinner;
import okhttp3.Handshake;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKServerNetworkManager {

    public static final String logTag = "OK Network";
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Stays null until setContext succeeds; send dereferences it without a check.
     */
    OkHttpClient client = null;
    KeyStore trustedKeyStore = null;

    public OKServerNetworkManager(Context c) {
        setContext(c);
    }

    public void setContext(Context context) {
        // A null context returns early and leaves any existing client unchanged. Every call with a
        // context rebuilds the key store and the client.
        if (context == null)
            return;

        Log.d(logTag, "Load Cert: --------->");
        // create kystore with certificate - TODO -we can move this initialization to the application level
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = context.getResources().openRawResource(R.raw.services_root_ca);
            Certificate ca;
            try {
                // The stream is closed in finally so the resource is released even when the
                // certificate cannot be parsed.
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoretype = KeyStore.getDefaultType();
            trustedKeyStore = KeyStore.getInstance(keyStoretype);
            // Loading with a null stream initialises an empty store; KeyStore requires this before
            // setCertificateEntry, otherwise it throws KeyStoreException.
            trustedKeyStore.load(null, null);
            trustedKeyStore.setCertificateEntry("NorriZo", ca);

            try {

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                // Initialising the factory with this store alone means peer chains are checked
                // only against the one loaded CA.
                tmf.init(trustedKeyStore);
                // Create an SSLContext that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());

                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslContext.getSocketFactory())
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String theHost, SSLSession theSession) {
                                Log.i(logTag, "hostnameVerifier->" + theHost);
                                String serverHost = "cloud.service.example:8443";
                                // Cuts the string at the last colon, keeping the bare host without
                                // the port, and compares that host case-insensitively with the
                                // requested one.
                                String serviceName = serverHost.substring(0, serverHost.lastIndexOf(':'));
                                return theHost.equalsIgnoreCase(serviceName)
                                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(theHost, theSession);
                            }
                        })
                        .connectTimeout(30000, TimeUnit.MILLISECONDS)
                        .writeTimeout(30000, TimeUnit.MILLISECONDS)
                        .readTimeout(30000, TimeUnit.MILLISECONDS)
                        .build();


            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, e.getMessage(), e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            OrLogger.exception(e);
        }
    }

    public String send(String command, String message, int timeout) {
        Log.d(logTag, "Send Server: " + message);

        try {
            String response = null;
            // The command is appended directly to the base URL, so it must start with a slash, as
            // in "/Services/CuFinder".
            String url = "https://cloud.service.example:8443" + command;
            RequestBody body = RequestBody.create(TEXT, message);

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

           Response r = client.newCall(request).execute();
           // A non-2xx status is only logged; the body is still read and returned.
           if (!r.isSuccessful())
               Log.d(logTag, "Unexpected code " + r);

            // Logs the sha256 pin of each peer certificate, the form CertificatePinner accepts.
            Handshake handshake = r.handshake();
            List<Certificate> certificates =  handshake.peerCertificates();
            for (Certificate certificate : certificates) {
                Log.d(logTag, "Server Certificate: " + CertificatePinner.pin(certificate));
            }

            // string() reads the whole body and closes it, which releases the connection.
            response = new String(r.body().string());


            Log.d(logTag, "Receive from Server: " + response);
            return response;

        } catch (Exception e) {
            e.printStackTrace();
            OrLogger.exception(e);
        }

        // Reached on any exception, including a client that was never built.
        return null;
    }
}
