package de.zalronix.license.core.rsa;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Provides the key-pair of the current installation.
 */
public interface KeyPairProvider {

    KeyPair getKeyPair();

    PublicKey getPublicKey();

    PrivateKey getPrivateKey();

}
