/*
 * Generates a 2048-bit RSA key pair in the constructor and uses it to prepare an X.509 version 1
 * certificate builder whose issuer and subject are the same fixed name built from organization,
 * unit and locality parts.
 */
package com.norrizo.ssl;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509v1CertificateBuilder;

public class CertCreationExample {

	private static final String lTag = "lTag Example";

	private static final String oTag = "OTag Example";

	private static final String ouTag = "ouTag Example";
	
	private static final int VALIDITY_IN_DAYS = 365;

	public CertCreationExample() {

		//Firstly, generate a key pair
		KeyPairGenerator keyGen = null;
		try {
			keyGen = KeyPairGenerator.getInstance("RSA");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		keyGen.initialize(2048);

		KeyPair keyPair = keyGen.genKeyPair();

		// The start is one day back, 1000L * 60 * 60 * 24 = 86,400,000 ms; the L suffix keeps the
		// product in long arithmetic.
		Date startDate = new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24);
		Date endDate = new Date(System.currentTimeMillis() + 1000 * 60*60*24*VALIDITY_IN_DAYS);

		X500NameBuilder nameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
		nameBuilder.addRDN(BCStyle.O, oTag);
		nameBuilder.addRDN(BCStyle.OU, ouTag);
		nameBuilder.addRDN(BCStyle.L, lTag);


		X500Name x500Name = nameBuilder.build();

		Random random = new Random();

		// Wraps the public key's standard encoded form so the builder can embed it in the
		// certificate.
		SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded());

		
		// Passing x500Name as both issuer and subject makes the certificate self-issued; the
		// serial is a random long from java.util.Random.
		X509v1CertificateBuilder certBuilder = new X509v1CertificateBuilder(
				x500Name,
				BigInteger.valueOf(random.nextLong()),
				startDate, endDate,
				x500Name,
				publicKeyInfo
		);
	}
}
