/*
 * Replacement for android.net.http.AndroidHttpClient, which is gone from the Android SDK the app builds on.
 * A small working replacement over Apache httpclient 4.5: a thread-safe client with a user agent, closed by close().
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
        super(new PoolingClientConnectionManager());
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    // releases the connections; the client is not to be used afterwards
    public void close() {
        getConnectionManager().shutdown();
    }
}
