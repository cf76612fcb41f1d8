/*
 * Sends commands to the central unit as HTTPS POSTs using mutual TLS: the client presents a device
 * certificate and private key, and its trust store holds only the central unit's certificate. All
 * three come Base64-encoded from Globals.currentCentralUnit and are loaded into in-memory key
 * stores each time setCuAddress runs. That same call also builds the https URL and registers a
 * socket factory for mCuPort on a new HttpClient, so setCuAddress must run before send. send
 * rejects callers while busy and otherwise holds the instance lock for one request. internalSend
 * turns failures into error strings rather than throwing.
 */
package com.norrizo.client.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.vallerix.orutils.OrBase64;
import com.norrizo.client.Globals;
import com.norrizo.utils.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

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

public class Https2WayAuthNetworkManager extends NetworkManager {
	/**
	 * This type is used only for the client key store; the trust store uses the platform default
	 * type.
	 */
	final String keyStoreFormat = "BKS"; // BouncyCastle keystore
	/**
	 * The same array protects the key entry when it is stored and is passed again when the key
	 * managers and socket factory read it, so every use must match.
	 */
	char[] clientsPass = { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' };
	HttpClient httpClient = null;
	/**
	 * Stays null until setCuAddress runs; it is rebuilt from mCuAddress and mCuPort on every call.
	 */
	String cuCommandsAddress;
	
	/**
	 * The context is not used, and no client exists until setCuAddress builds one.
	 */
	public Https2WayAuthNetworkManager(Context mContext){
		protocol = Protocol.HTTPS;
		mCuPort = 443; // CU HTTPS port 
	}
	

	
	@Override
	public void setCuAddress(String address, int port) {
		// The port is stored first because the single-argument overload reads mCuPort for both the
		// URL and the https scheme.
		mCuPort = port;
		setCuAddress(address);
	}
	
	@Override
	public void setCuAddress(String address) {
		super.setCuAddress(address);
		try{
			// If mCuAddress is null this throws, the exception is caught below, and the URL and
			// client are left as they were.
			cuCommandsAddress = "https://"+mCuAddress.getHostAddress() + ":" + mCuPort + "/commands";
			
			setSSLContext();					
		}
		catch(Exception e){
			e.printStackTrace();
			OrLogger.exception(e);	
		}
	}	

	
	public static X509Certificate generateCertificateFromDER(byte[] certBytes) throws CertificateException {
	    // Parses one certificate from the bytes; bad input raises CertificateException to the
	    // caller.
	    CertificateFactory factory = CertificateFactory.getInstance("X.509");
	    return (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(certBytes));
	}
	
	public static RSAPrivateKey generatePrivateKeyFromDER(byte[] keyBytes)
	    throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException
	{
		// Expects an unencrypted PKCS#8 encoding of an RSA key.
		KeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
	    KeyFactory factory = null;
	    // Uses the BouncyCastle provider when it is registered, and the platform's default RSA
	    // factory otherwise.
	    if (Security.getProvider("BC")!=null){
	    	factory = KeyFactory.getInstance("RSA", "BC");
	    }
	    else{
	    	factory = KeyFactory.getInstance("RSA");	    	
	    }

	    return (RSAPrivateKey) factory.generatePrivate(spec);
	}	
	
	
	public void setSSLContext() {
		
		try {
			byte[] cuCertificateBytes = null;
			byte[] deviceCertificateBytes = null;
			byte[] devicePrivateKeyBytes = null;
			
			// A failure while decoding or parsing any of the three values jumps to the catch at
			// the end, before the client is replaced.
			cuCertificateBytes = OrBase64.decode(Globals.currentCentralUnit.cuCertificate);
			deviceCertificateBytes = OrBase64.decode(Globals.currentCentralUnit.deviceCertificate);
			devicePrivateKeyBytes = OrBase64.decode(Globals.currentCentralUnit.devicePrivateKey);
			
			X509Certificate trustedCertificate = null;
			trustedCertificate = generateCertificateFromDER(cuCertificateBytes);

			X509Certificate deviceCertificate = null;
			deviceCertificate = generateCertificateFromDER(deviceCertificateBytes);

			RSAPrivateKey devicePrivateKey = null;
			devicePrivateKey = generatePrivateKeyFromDER(devicePrivateKeyBytes);
			
			
		    KeyStore ks2 = KeyStore.getInstance(keyStoreFormat);
			// Loading with null creates an empty key store held in memory.
			ks2.load(null, null);
			ks2.setCertificateEntry("client-cert", deviceCertificate);
			Certificate[] certificates = {deviceCertificate};
			// The private key is paired with a chain that holds only the device certificate.
			ks2.setKeyEntry("client-key", devicePrivateKey, clientsPass, certificates);
			
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());				
			keyManagerFactory.init(ks2, clientsPass);
			KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

			KeyStore ks3 = KeyStore.getInstance(KeyStore.getDefaultType());
			ks3.load(null, null);
			// The trust store holds a single certificate, so the server's chain must lead to it.
			ks3.setCertificateEntry("caRoot", trustedCertificate);

			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(ks3);
			
		if (httpClient!=null){
			try{
				((AndroidHttpClient) httpClient).close();
			}
			catch(Exception e){
				Log.e("Network", e.getStackTrace().toString());
			}
		}
			
			// A new client is built on every call, and the https scheme below is registered on
			// this client only.
			httpClient = new DefaultHttpClient();
			
			ClientConnectionManager ccm = httpClient.getConnectionManager();
			
			// The key stores go to the parent constructor, but sockets actually come from the
			// TLSv1.2 context built from keyManagers and the trust managers.
			SSLSocketFactory ssf = new AdditionalKeyStoresSSLSocketFactory(ks2, new String(clientsPass), ks3,
					keyManagers, trustManagerFactory);		
			ssf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			// The scheme's default port is mCuPort, the same port written into cuCommandsAddress.
			Scheme https = new Scheme("https", ssf, mCuPort);
			ccm.getSchemeRegistry().register(https);		
		}
	    catch(Exception e){
	    	OrLogger.exception(e);
	    }
		return;
	}

	
	@Override
	public String send(String data, int timeout) {
		// A caller that sees busy set returns null immediately instead of waiting for the lock.
		if (busy == true){
			Log.d("Network", "Send Busy: "+data);
			return null;
		}
		synchronized (this) {
			try{
				busy = true;
				return internalSend(data, timeout);
			}
			finally{
				// Runs on every exit from the request, so busy never stays set after a return.
				busy = false;
			}
		}
		
	}	
	
	private String internalSend(String data, int timeout) {
		String response = null;
		Log.d("Network", "Send: "+data);
		Log.d("Network", "Send(timeout): "+timeout);
		try {
			HttpPost httppostreq = new HttpPost(cuCommandsAddress);
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			httppostreq.setParams(httpParams);
			ByteArrayEntity stringEntity = new ByteArrayEntity(data.getBytes("UTF-8"));
			httppostreq.setEntity(stringEntity);
			// Only the execute call is timed; the log shows seconds, so 1530 ms prints as 1.53.
			long systemTimeStart=System.currentTimeMillis();
			HttpResponse httpresponse = httpClient.execute(httppostreq);
			
			int sc=httpresponse.getStatusLine().getStatusCode();
			// Only status 403 is singled out, and its body is never read; any other status is
			// returned as its body text.
			if (sc==403){
				return "Error:Forbidden";
			}
			long responseTime = System.currentTimeMillis()-systemTimeStart;
			InputStream ei = httpresponse.getEntity().getContent();
			response = StringTools.stringFromInputStream(ei);	
			ei.close();
			Log.d("Network", "Response time: " + responseTime / 1000.0F);
		} catch (SSLHandshakeException e) {
			e.printStackTrace();
			response = "error:SSLHandshakeException";
		} catch (SSLException e) {
			e.printStackTrace();
			response = "error:ConnectionClosedByPeer";
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response = "error:SocketTimeoutException";
		} catch (Exception e) {
			Log.e("Network", "Send: Exception", e);
			// getMessage may be null, which makes the result the literal text error:null.
			response = "error:" + e.getMessage();

		}
		return response;
	}
	
	@Override
	public  String sendCancel(String data, int timeout) {
		// Skips both the busy check and the lock, so it can run on the shared client while send is
		// in progress.
		return internalSend(data,timeout);
	}	
	
	@Override
	public int getDefaultPort(){
		return 443;
	}
	
	

	/**
	 * Both createSocket variants are overridden so connections use the TLSv1.2 context built from
	 * the custom managers.
	 */
	private class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {
	    SSLContext sslContext = null;

	    public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore, String keyStorePassword, KeyStore trustKeyStore,
				KeyManager[] customKeyManagers,TrustManagerFactory trustManagerFactory) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	        super(keyStore,keyStorePassword,trustKeyStore);
	        // If TLSv1.2 is unavailable this throws, the constructor fails, and setSSLContext
	        // catches the error before registering the scheme.
	        sslContext = SSLContext.getInstance("TLSv1.2");
	        sslContext.init(customKeyManagers, trustManagerFactory.getTrustManagers(), new SecureRandom());
	    }


	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
	        // Layers TLS over a socket that is already connected to the host.
	        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    }

	    @Override
	    public Socket createSocket() throws IOException {
	        // Returns an unconnected TLS socket for the caller to connect.
	        return sslContext.getSocketFactory().createSocket();
	    }
	}

}
