/*
 * Creates one key pair for the given algorithm name at construction, always at a 2048-bit size,
 * and exposes it as the KeyPair itself or as standard encoded bytes.
 */
package com.norrizo.ssl;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

public class ClientKeyGenerator {
    private KeyPairGenerator kpg;

    private KeyPair keyPair;

    public ClientKeyGenerator(String algorithm) {
        try {
            kpg = KeyPairGenerator.getInstance(algorithm);
        } catch (Exception e) {
            // TODO: Log (Ex generating key from algorithm)
        }
        // TODO: Consider updating security provider
        kpg.initialize(2048);
        keyPair = kpg.genKeyPair();
    }

    public byte[] returnPublicKeyInBytes() {
        return keyPair.getPublic().getEncoded();
    }

    public byte[] returnPrivateKeyInBytes() {
        // For standard JCA RSA keys these are PKCS#8 DER bytes.
        return keyPair.getPrivate().getEncoded();
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }
}
