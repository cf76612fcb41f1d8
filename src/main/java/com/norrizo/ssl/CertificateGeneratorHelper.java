/*
 * Process-wide singleton that creates an RSA key pair plus a self-signed client certificate and
 * hands both out as encoded bytes. createClientCertificate must run before the getters; each call
 * replaces the stored key and certificate, so the getters always return the latest pair.
 */
package com.norrizo.ssl;

import java.io.IOException;

import org.spongycastle.cert.X509CertificateHolder;

public class CertificateGeneratorHelper {

	public static String TAG = "CertificateGeneratorHelper";

	private ClientKeyGenerator mKeyGenerator;

	private X509CertificateHolder x509CertificateHolder;

	// Supporting algorithm and signature values
	public static final String algorithm = "RSA";
	public static final int keyBits = 2048;
	public static final int validity = 3650;
	public static final String sigAlg = "SHA256WithRSA";

	/**
	 * The JVM initialises this holder class only on the first getInstance call, which makes
	 * creation lazy and thread-safe.
	 */
	private static class CertificateGeneratorHolder {
		public static final CertificateGeneratorHelper INSTANCE = new CertificateGeneratorHelper();
	}

	public static CertificateGeneratorHelper getInstance() {
		return CertificateGeneratorHolder.INSTANCE;
	}

	public void createClientCertificate(String country, String hubName) {

		String organization = "NorriZo";
		mKeyGenerator = new ClientKeyGenerator(algorithm);
		ClientCertificate clientCertificate = new ClientCertificate(mKeyGenerator);
		// hubName becomes the cn argument, and the certificate is valid for 3650 days.
		x509CertificateHolder = clientCertificate.generateX509(organization, hubName, country, validity);

	}

	public byte[] getPrivateKeyAsByteArray() {

		// Stays an empty array until createClientCertificate has run.
		byte[] result = new byte[0];
		if( mKeyGenerator != null){
			result = mKeyGenerator.returnPrivateKeyInBytes();
		}
		return result;
	}

	public byte[] getX509AsByteArray() {

		byte[] result = new byte[0];

		try {
			result = x509CertificateHolder.getEncoded();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}


}
