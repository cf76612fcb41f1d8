/*
 * Does the same HTTPS POST job as the OkHttp manager, but through Android's Apache-based
 * AndroidHttpClient. A CA loaded from a raw resource backs an SSLSocketFactory registered for the
 * "https" scheme, and send returns the response body decoded as text. setContext stores the
 * context on every call, but it builds the key store and client only on the first call that has a
 * non-null context; once trustedKeyStore is set, later calls return early. send requires
 * httpClient to exist already.
 */
package com.norrizo.client.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ServerNetworkManager {
    public static final String logTag = "Network";
    HttpClient httpClient = null;
    KeyStore trustedKeyStore = null;
    protected Context mContext;

    public ServerNetworkManager(Context c) {
        setContext(c);
    }

    public void setContext(Context context) {
        this.mContext = context;
        if (context == null || trustedKeyStore !=  null)
            return;

        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = context.getResources().openRawResource(R.raw.services_root_ca);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoretype = KeyStore.getDefaultType();
            trustedKeyStore = KeyStore.getInstance(keyStoretype);
            trustedKeyStore.load(null, null);
            trustedKeyStore.setCertificateEntry("NorriZo", ca);

            // An existing client is closed before a new one replaces it.
            if (httpClient != null)
                try {
                    ((AndroidHttpClient)httpClient).close();
                } catch (Exception e) {
                    Log.e(logTag, e.getStackTrace().toString());
                }

            httpClient = AndroidHttpClient.newInstance("CU");
            ClientConnectionManager mgr = httpClient.getConnectionManager();
            final SSLSocketFactory sslSocketFactory = new SSLSocketFactory(trustedKeyStore);
            // Registering the scheme routes https URLs through a factory that checks server
            // certificates against the loaded CA. The 8443 is the default port used when a URL
            // omits one.
            mgr.getSchemeRegistry().register(new Scheme("https", sslSocketFactory, 8443));

        } catch (Exception e) {

            OrLogger.exception(e);
        }

    }

    public String send(String cmd, String message, int timeout) {
        Log.d(logTag, "Send Server: " + message);

        try {
            String utf8;
            String url = "https://cloud.service.example:8443" + cmd;

            HttpPost httpPost = new HttpPost(url);
            HttpParams params = new BasicHttpParams();
            // Connection setup is fixed at 10 seconds, while the caller's timeout, in
            // milliseconds, bounds each socket read.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, timeout);
            httpPost.setParams(params);

            // The one-argument constructor encodes the message with the library's default charset.
            StringEntity requestEntity = new StringEntity(message);
            httpPost.setEntity(requestEntity);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            utf8 = "UTF-8";

            // The response charset comes from its Content-Type header when present and falls back
            // to UTF-8 otherwise.
            return EntityUtils.toString(entity, utf8);

        } catch (Exception e) {
            e.printStackTrace();
            OrLogger.exception(e);
        }

        // Null on any failure, including an httpClient that was never created.
        return null;
    }

}
