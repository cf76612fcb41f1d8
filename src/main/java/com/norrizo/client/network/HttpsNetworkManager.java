/*
 * Sends text commands to a central unit as HTTPS POSTs through an Apache HttpClient. Its https
 * scheme uses a client key store and a trust store loaded from the app's raw resources.
 * setCuAddress builds cuCommandsAddress from the inherited mCuAddress and then calls
 * setSSLContext. That method loads both stores and registers the scheme only once, because a
 * non-null trustedKeyStore makes later calls return at once. send serializes callers on this and
 * returns null when busy is already set, while sendCancel calls internalSend directly. A send
 * before setCuAddress succeeds finds httpClient null and returns null.
 */
package com.norrizo.client.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Defines a Network class to manage HTTPS communication.
 */
public class HttpsNetworkManager extends NetworkManager {
	

	String cuCommandsAddress; // Central unit's commands URL address.
	BigInteger cuSerial; // Central unit's serial number.

	final String keyStoreFormat = "BKS"; // KeyStore format.

	char[] clientsPass = { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' }; // KeyStore password

	/**
	 * Created by setSSLContext. While it is null, internalSend throws inside its try and returns
	 * null.
	 */
	HttpClient httpClient = null;
	KeyStore clientKeyStore = null;
	KeyStore trustedKeyStore = null;
	URL cuUrl = null;
	SSLContext sslContext = null;
	
	Context _context;
	

	/**
	 * The context argument is ignored, and the application context is used instead.
	 */
	public HttpsNetworkManager(Context context) {
		protocol = Protocol.HTTPS;
		mCuPort = 443;
		_context = NorriZoApp.app.getApplicationContext();
	}
	

	@Override
	public void setCuAddress(String ip) {
		super.setCuAddress(ip);

		try {
			cuCommandsAddress = "https://" + mCuAddress.getHostAddress() + ":" + mCuPort + "/commands";
			
			if (httpClient != null) {
				try {
					((AndroidHttpClient) httpClient).close();
				} catch (Exception e) {
					Log.e("Network", e.getStackTrace().toString());
				}
			}
			
			// Only the first successful call builds the client. Later address changes reuse it,
			// along with the scheme registered with the port current at that time.
			setSSLContext();
			
		} catch (Exception e) {
			e.printStackTrace();
			OrLogger.exception(e);
		}
	}
	
	public void setSSLContext() {
		KeyManagerFactory kmf;
		TrustManagerFactory tmf;

		if (_context == null) {
			return;
		}
		
		// trustedKeyStore is assigned before the client is built. A failure after that assignment
		// therefore still makes every later call return here.
		if (trustedKeyStore != null) {
			return;
		}
		
		
		try {
			// Retrieves keystore with client key and certificates.
			InputStream in = _context.getResources().openRawResource(R.raw.client);

			clientKeyStore = KeyStore.getInstance(keyStoreFormat);
			// The raw resource must be a BKS store that clientsPass opens, and the same password
			// unlocks its key for kmf below.
			clientKeyStore.load(in, clientsPass);
			in.close();

			// Initializes the key manager factory with the client's key.
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(clientKeyStore, clientsPass);


			// Builds a truststore with the central unit's CA certificate from bks file.
			in = _context.getResources().openRawResource(R.raw.cu_certs);
			trustedKeyStore = KeyStore.getInstance(keyStoreFormat);
			trustedKeyStore.load(in, clientsPass);


			// Initializes a trust manager factory with the trusted store.
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustedKeyStore);

			KeyManager[] km = kmf.getKeyManagers();
			if (httpClient != null) {
				try {
					((AndroidHttpClient) httpClient).close();
				} catch (Exception e) {
					Log.e("Network", e.getStackTrace().toString());
				}
			}
			// A new client with default settings. Timeouts are set per request in internalSend.
			httpClient = new DefaultHttpClient();
			
			ClientConnectionManager ccm = httpClient.getConnectionManager();
			
			
			// Do a overloaded to register scheme for httpClient to be able to create socket on our own
			// instead of default which is done without CA
			SSLSocketFactory sf = new AdditionalKeyStoresSSLSocketFactory(clientKeyStore, new String(clientsPass), trustedKeyStore, km, tmf);
			
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			// mCuPort becomes the scheme's default port, which is used only for URLs without an
			// explicit port.
			Scheme httpsScheme = new Scheme("https", sf, mCuPort);
			
			// Registering replaces any earlier https scheme in this client's registry.
			ccm.getSchemeRegistry().register(httpsScheme);
						
		} catch (Exception e) {
			OrLogger.exception(e);
		}
	}

	/**
	 * Synchronized method to avoid multiple threads sending and at the same time.
	 * 
	 * @param dataToSend The string to send.
	 * 
	 * @return The string received.
	 */
	@Override
	public String send(final String dataToSend, final int cuTimeout) {
		
		if (busy) {
			Log.d("Network", "Send Busy: " + dataToSend);
			return null;
		}
		
		// The lock orders waiting callers, and busy is cleared in finally even if internalSend
		// throws.
		synchronized (this) {
			String response = null;
			
			try {
				busy = true;
				response = internalSend(dataToSend, cuTimeout);
			} finally {
				busy = false;
			}
			
			return response;
		}
	}
	

	/**
	 * Posts dataToSend as UTF-8 and returns the whole body decoded as UTF-8. Any exception,
	 * including one from a null httpClient, is logged and gives null.
	 */
	private String internalSend(final String dataToSend, final int cuTimeout) {
		
		Log.d("Network", "Send: " + dataToSend);

		try {
			HttpPost htpPost = new HttpPost(cuCommandsAddress);
			HttpParams htpParam = new BasicHttpParams();
			// Allows 10 seconds to connect and cuTimeout milliseconds of inactivity while reading.
			HttpConnectionParams.setConnectionTimeout(htpParam, 10000);
			HttpConnectionParams.setSoTimeout(htpParam, cuTimeout);
			htpPost.setParams(htpParam);
			HttpEntity entSend = null;
			entSend = new ByteArrayEntity(dataToSend.getBytes("UTF-8"));
			htpPost.setEntity(entSend);
			HttpResponse response = httpClient.execute(htpPost);

			// The status code is not checked, so the body of any response is returned as read.
			String responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
			
			return responseStr;
		} catch (Exception e) {
			Log.e("Network", "Send: Exception", e);
		}

		return null;
	}
	
	@Override
	public String sendCancel(final String dataToSend, final int cuTimeout) {
		// Bypasses both the lock and the busy flag, so it can run alongside a send.
		return internalSend(dataToSend, cuTimeout);
	}

	@Override
	public int getDefaultPort() {
		return 8443;
	}
	
	
	/**
	 * The superclass is built from the key and trust stores with the password as a String. Both
	 * socket-creating overrides ignore it and draw sockets from this class's own TLSv1.2 context,
	 * built from the given key managers and trust managers.
	 */
	private class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {
	    
		SSLContext sslContext = null;

	    public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore, String keyStorePassword, KeyStore trustStore, KeyManager[] km, TrustManagerFactory tmf)
	            throws NoSuchAlgorithmException, KeyManagementException, 
	            KeyStoreException, UnrecoverableKeyException {
	        super(keyStore, keyStorePassword, trustStore);
	        
	        sslContext = SSLContext.getInstance("TLSv1.2");	    		

			sslContext.init(km, tmf.getTrustManagers(), new SecureRandom());
	    }

	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
	        // Layers TLS over a socket that is already connected to host and port.
	        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    }

	    @Override
	    public Socket createSocket() throws IOException {
	        // Returns an unconnected TLS socket, which the connection layer connects afterwards.
	        return sslContext.getSocketFactory().createSocket();
	    }
	}
}
