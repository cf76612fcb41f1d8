package com.norrizo.ssl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import com.vallerix.orutils.OrBase64;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.Test;

public class CertificateGeneratorHelperTest {

	@Test
	public void makesAClientKeyAndCertificateThatReadBack() throws Exception {
		CertificateGeneratorHelper helper = CertificateGeneratorHelper.getInstance();
		helper.createClientCertificate("user@example.com", "Pixel");
		// stored and sent as Base64, as the registration does
		byte[] der = OrBase64.decode(new String(OrBase64.encode(helper.getX509AsByteArray())));
		byte[] keyDer = OrBase64.decode(new String(OrBase64.encode(helper.getPrivateKeyAsByteArray())));

		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyDer));
		cert.verify(cert.getPublicKey());
		assertTrue(cert.getSubjectX500Principal().getName().contains("O=NorriZo"));
		assertTrue(cert.getNotAfter().getTime() - System.currentTimeMillis() > 3649L * 24 * 3600 * 1000);

		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(key);
		signer.update(der);
		byte[] signature = signer.sign();
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(cert.getPublicKey());
		verifier.update(der);
		assertTrue(verifier.verify(signature));
		assertEquals(1, cert.getVersion());
	}
}
