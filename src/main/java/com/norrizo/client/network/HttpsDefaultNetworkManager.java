package com.norrizo.client.network;

import android.content.Context;
import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrArrayUtils;
import com.norrizo.client.R;
import com.norrizo.client.NorriZoApp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Network class to manage HTTPS communication using the bundled client keystore and central unit certificates.
 */
public class HttpsDefaultNetworkManager extends NetworkManager {
	

	String cuCommandsAddress; // Central unit's commands URL address.
	URL cuUrl = null; // Central unit's URL address.

	final String keyStoreFormat = "BKS"; // KeyStore format.

	char[] clientsPass = { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' }; // KeyStore password

	KeyStore clientKeyStore = null;
	KeyStore trustedKeyStore = null;
	SSLContext sslContext = null;
	Context _context;
	private HostnameVerifier hostnameVerifier = null;

	/**
	 * Uses the application context. Stores and SSL context are built later, by setCuAddress.
	 */
	public HttpsDefaultNetworkManager() {
		_context = NorriZoApp.app.getApplicationContext();
		protocol = Protocol.HTTPS;
		mCuPort = 443;

		hostnameVerifier = new HostnameVerifier() {
			@Override
			public boolean verify(String paramString, SSLSession paramSSLSession) {
				// Avoids HTTPS peer errors
				return true;
			}
		};
	}
						

	@Override
	public void setCuAddress(String ip) {
		super.setCuAddress(ip);

		try {
			// Every address change forces port 8443, replacing the 443 set in the constructor.
			// This matches getDefaultPort.
			mCuPort = 8443;
			cuCommandsAddress = "https://" + mCuAddress.getHostAddress() + ":" + mCuPort + "/commands";
			cuUrl = new URL(cuCommandsAddress);
		} catch (Exception e) {
			OrLogger.exception(e);
		}
		// Runs even if building the URL failed. setSSLContext only needs the context.
		setSSLContext();
	}
	

	
	public void setSSLContext() {
		KeyManagerFactory kmf;
		TrustManagerFactory tmf;

		if (_context == null) {
			return;
		}
		
		// A loaded trust store marks setup as done, so the raw resources are read once per
		// instance.
		if (trustedKeyStore != null) {
			return;
		}
		
		try {
			// Retrieves keystore with client key and certificates.
			InputStream in = _context.getResources().openRawResource(R.raw.client);

			clientKeyStore = KeyStore.getInstance(keyStoreFormat);
			// The client store and the central unit store are BKS files opened with the same
			// password.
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

			
		    sslContext = SSLContext.getInstance("TLSv1.2"); 
		    
		    sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());			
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
		
		synchronized (this) {
			String response = null;
			
			try {
				busy = true;
				response =internalSend(dataToSend, cuTimeout);
			} finally {
				busy = false;
			}
			
			return response;
		}
	}
	

	private String internalSend(final String dataToSend, final int cuTimeout) {

		String receivedData = null;

		if (cuUrl == null) {
			return null;
		}
		
		HttpsURLConnection connection = null;
		InputStream is = null;
		OutputStream os = null;
		int c = 0; // Total read bytes.

		final int BUF_SIZE = 100000; // Holds the entire incoming message at once
		byte[] raw = new byte[BUF_SIZE];

		try {
			connection = (HttpsURLConnection) cuUrl.openConnection();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setHostnameVerifier(hostnameVerifier);

			// The connect timeout is fixed at 5 seconds. The read timeout comes from the caller in
			// milliseconds.
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(cuTimeout);

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.connect();

			os = connection.getOutputStream();
			byte[] cmd = dataToSend.getBytes("UTF-8");
			os.write(cmd, 0, cmd.length);
			os.flush();
			os.close();

			is = connection.getInputStream();
			try {
				int n;
				// Replies longer than 100000 bytes are cut at that size, because read returns 0
				// once the buffer is full.
				while ((n = is.read(raw, c, raw.length - c)) > 0) {
					c += n;
				}
			} catch (Exception e) {
				OrLogger.exception(e);
			}
			
			is.close(); // Closing the stream released the connection so it can be reused.

			if (c > 0) {
				receivedData = OrArrayUtils.byteArrayToUtf8String(raw, c);
			}

		} catch (Exception e) {

			Log.e("Network", "Exception:", e);
			OrLogger.exception(e);

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
					// Do nothing
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception ignored) {
					// Do nothing
				}
			}
		}

		return receivedData;
	}
	
	@Override
	public String sendCancel(final String dataToSend, final int cuTimeout) {
		// Bypasses the busy flag and the lock, so a cancel can go out while a send is running.
		return internalSend(dataToSend, cuTimeout);
	}

	@Override
	public int getDefaultPort() {
		return 8443;
	}
}
