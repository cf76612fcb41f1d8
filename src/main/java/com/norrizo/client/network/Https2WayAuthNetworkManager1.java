/*
 * Sends text commands to a central unit as HTTPS POSTs with mutual TLS, using a CA certificate, a
 * device certificate and a private key held as Base64 in Globals.currentCentralUnit. The
 * constructor fixes port 443 and, when given a Context, builds sslContext. setCuAddress then
 * derives cuUrl from the inherited mCuAddress. send and sendCancel both go through internalSend,
 * which needs cuUrl and sslContext to be set and returns null when cuUrl is null. send serializes
 * callers on this and uses the inherited busy flag to refuse a call that finds a send in progress,
 * while sendCancel skips both.
 */
package com.norrizo.client.network;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrArrayUtils;
import com.vallerix.orutils.OrBase64;
import com.norrizo.client.Globals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Network class to manage HTTPS with 2WayAuthentication.
 */
public class Https2WayAuthNetworkManager1 extends NetworkManager {
	

	String cuCommandsAddress; // Central unit's commands URL address.
	BigInteger cuSerial; // Central unit's serial number.
	URL cuUrl = null; // Central unit's URL address.

	final String keyStoreFormat = "BKS"; // KeyStore format.

	char[] clientsPass = { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' }; // KeyStore password

	/**
	 * Built by setSSLContext. If the constructor got a null Context or the setup threw, it stays
	 * null, and internalSend then fails inside its try and returns null.
	 */
	SSLContext sslContext = null;
	private HostnameVerifier hostnameVerifier = null;


	public Https2WayAuthNetworkManager1(Context context) {
		protocol = Protocol.HTTPS;
		mCuPort = 443;

		hostnameVerifier = new HostnameVerifier() {
			@Override
			public boolean verify(String paramString, SSLSession paramSSLSession) {
				// Avoids HTTPS peer errors
				return true;
			}
		};
		
		// setSSLContext reads only Globals and ignores its argument, yet it is skipped entirely
		// when context is null.
		if (context != null) {
			setSSLContext(context);
		}
	}

	@Override
	public void setCuAddress(String ip) {
		super.setCuAddress(ip);

		try {
			cuCommandsAddress = "https://" + mCuAddress.getHostAddress() + ":" + mCuPort + "/commands";
			cuUrl = new URL(cuCommandsAddress);
		} catch (Exception e) {
			// When this fails, for example because mCuAddress is null, cuUrl keeps its previous
			// value.
			OrLogger.exception(e);
		}
	}
	
	/**
	 * Parses a DER encoded X.509 certificate.
	 */
	protected static X509Certificate generateCertificateFromDER(byte[] certBytes) throws CertificateException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");

		return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBytes));
	}

	/**
	 * Turns PKCS#8 DER bytes into an RSA key, using the provider registered as BC when present and
	 * the platform default otherwise. Malformed bytes or a non-RSA key throw
	 * InvalidKeySpecException.
	 */
	protected static RSAPrivateKey generatePrivateKeyFromDER(byte[] keyBytes) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
		
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
		
		KeyFactory factory; 
		if (Security.getProvider("BC") != null) {
			factory = KeyFactory.getInstance("RSA", "BC");
		} else {
            factory = KeyFactory.getInstance("RSA");
		}
		
		return (RSAPrivateKey) factory.generatePrivate(spec);
	}

	public void setSSLContext(Context context) {
		KeyStore trustedKeyStore;
		KeyStore clientKeyStore;
		KeyManagerFactory kmf;
		TrustManagerFactory tmf;
		KeyManager[] kmanagers;
		
		try {
			// All three values must be Base64 text: two DER X.509 certificates and a PKCS#8 DER
			// key. Any decode or parse failure jumps to the catch and leaves sslContext unchanged.
			byte[] caRootBytes = OrBase64.decode(Globals.currentCentralUnit.cuCertificate);
			byte[] deviceCertificateBytes = OrBase64.decode(Globals.currentCentralUnit.deviceCertificate);
			byte[] privateKeyBytes = OrBase64.decode(Globals.currentCentralUnit.devicePrivateKey);
			
			X509Certificate cuCert = generateCertificateFromDER(caRootBytes); // Central unit's CA certificate from Globals.
			X509Certificate clientCert = generateCertificateFromDER(deviceCertificateBytes); // Client certificate from Globals.
			
			
			String certStr = new String(Base64.encode(deviceCertificateBytes, Base64.DEFAULT));
			String keyStr = new String(Base64.encode(privateKeyBytes, Base64.DEFAULT));
			
					
			// Builds keystore with the client's certificate and private key.
			clientKeyStore = KeyStore.getInstance(keyStoreFormat);
			// Loading with a null stream creates an empty store, which is then filled in memory.
			clientKeyStore.load(null, null);
			clientKeyStore.setCertificateEntry("client-cert", clientCert);
			Certificate[] c = {clientCert};
			// Pairs the key with a one-certificate chain under clientsPass, and kmf.init must get
			// the same password to unlock it.
			clientKeyStore.setKeyEntry("client-key", generatePrivateKeyFromDER(privateKeyBytes), clientsPass, c);

			// Initializes the key manager factory with the client's key.
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(clientKeyStore, clientsPass);
			kmanagers = kmf.getKeyManagers();

			// Builds a truststore with the central unit's CA certificate.
			trustedKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustedKeyStore.load(null, null);
			// This single CA is the only trusted anchor, so the server's chain must end at it. The
			// platform's default roots are not included.
			trustedKeyStore.setCertificateEntry("caRoot", cuCert);

			// Initializes a trust manager factory with the trusted store.
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustedKeyStore);

			
			// Builds a custom sslContext
			sslContext = SSLContext.getInstance("TLSv1.2");
			// A fresh SecureRandom supplies the handshake randomness.
			sslContext.init(kmanagers, tmf.getTrustManagers(), new SecureRandom());
		    
						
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
		
		// A caller that finds busy set returns null at once instead of waiting for the lock.
		if (busy) {
			Log.d("Network", "Send Busy: " + dataToSend);
			return null;
		}
		
		// busy is cleared in finally, so an exception from internalSend cannot leave it set.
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
	 * Sends one POST of dataToSend as UTF-8 and returns the body as UTF-8. It returns null when
	 * there is no URL, the body is empty, or an exception occurs.
	 */
	private String internalSend(final String dataToSend, final int cuTimeout) {
		
		Log.d("Network", "Send: " + dataToSend);
		
		String receivedData = null;

		if (cuUrl == null) {
			return null;
		}
		
		InputStream is = null;
		OutputStream os = null;
		int c = 0; // Total read bytes.

		final int BUF_SIZE = 100000; // Holds the entire incoming message at once
		byte[] raw = new byte[BUF_SIZE];

		try {
			final HttpsURLConnection connection = (HttpsURLConnection) cuUrl.openConnection();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setHostnameVerifier(hostnameVerifier);

			connection.setRequestProperty("Http-version", "HTTP/1.1");
			connection.setRequestProperty("Keep-Alive", "5000");
			connection.setRequestProperty("connection", "Keep-Alive");
			
			// cuTimeout is in milliseconds and applies to reads.
			connection.setReadTimeout(cuTimeout);

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.connect();

			os = connection.getOutputStream();
			byte[] cmd = dataToSend.getBytes("UTF-8");
			os.write(cmd, 0, cmd.length);
			os.flush();
			os.close();

			// Get the response
			is = connection.getInputStream();
			try {
				int n;
				// Reads until end of stream. Once c reaches BUF_SIZE the requested length is 0, so
				// read returns 0 and the loop ends, keeping at most 100000 bytes.
				while ((n = is.read(raw, c, raw.length - c)) > 0) {
					c += n;
				}
			} catch (Exception e) {
				// A read error keeps whatever bytes arrived before it.
				OrLogger.exception(e);
			}
			
			is.close(); // Closing the stream released the connection so it can be reused.

			// An empty body yields null, the same result as a failure.
			if (c > 0) {
				receivedData = OrArrayUtils.byteArrayToUtf8String(raw, c);
				Log.d("Network", "Received: ");
			}
			
		} catch (Exception e) {
			Log.e("Network", "Exception:", e);
			OrLogger.exception(e);
			
		} finally {
			// Covers the exception path, and any error from a second close is ignored.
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
		// Bypasses both the lock and the busy flag, so it can run while a send is in progress.
		return internalSend(dataToSend, cuTimeout);
	}

	@Override
	public int getDefaultPort() {
		return 443;
	}
	
	
}
