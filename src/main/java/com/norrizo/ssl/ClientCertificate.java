/*
 * Builds an X.509 version 1 certificate for the public key of a ClientKeyGenerator and signs it
 * with that generator's own private key, so the result is self-signed. The caller supplies the
 * name parts and the validity in days, and the window opens one day before the current time.
 */
package com.norrizo.ssl;

import java.math.BigInteger;
import java.security.Security;
import java.util.Date;
import java.util.Random;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v1CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

public class ClientCertificate {
    ClientKeyGenerator mClientKeys;

    public ClientCertificate(ClientKeyGenerator clientKeys) {
        mClientKeys = clientKeys;
    }

    public X509CertificateHolder generateX509(String org, String cn, String country, int validity) {

        Date startDate = new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24);
        // Long arithmetic keeps large validities exact, e.g. 3650 days gives 3650 × 86,400,000 =
        // 315,360,000,000 ms.
        Date endDate = new Date(System.currentTimeMillis() + 1000L * 60*60*24*validity);

        X500NameBuilder nameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
        // org goes into O, cn into OU and country into L, and the same name serves as issuer and
        // subject.
        nameBuilder.addRDN(BCStyle.O, org);
        nameBuilder.addRDN(BCStyle.OU, cn);
        nameBuilder.addRDN(BCStyle.L, country);

        X500Name x500Name = nameBuilder.build();

        Random random = new Random();

        SubjectPublicKeyInfo publicKeyInfo =
                SubjectPublicKeyInfo.getInstance(mClientKeys.getKeyPair().getPublic().getEncoded());

        X509v1CertificateBuilder certBuilder = new X509v1CertificateBuilder(
                x500Name,
                BigInteger.valueOf(random.nextLong()),
                startDate, endDate,
                x500Name,
                publicKeyInfo);

        ContentSigner contentSigner = null;
        try {
            // Registers the Spongy Castle provider, whose name is SC, so setProvider can find it;
            // JCA leaves an already installed provider of that name in place.
            Security.addProvider(new BouncyCastleProvider()); // TODO - Check if can get rid of addProvider
            contentSigner = new JcaContentSignerBuilder("SHA256WithRSAEncryption")
                    .setProvider("SC")
                    .build(mClientKeys.getKeyPair().getPrivate());
        } catch (OperatorCreationException e) {
            e.printStackTrace();
        }

        // A version 1 certificate carries no extensions; the signature algorithm comes from the
        // content signer.
        X509CertificateHolder certificateHolder = certBuilder.build(contentSigner);
        return certificateHolder;
    }

}
