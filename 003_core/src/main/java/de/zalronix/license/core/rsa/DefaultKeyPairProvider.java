/*
 * Supplies the installation's RSA keys as a Spring component configured from license.* properties.
 * After injection, initialize loads a full key pair from a key store if one is configured and
 * readable; otherwise the pair stays null. In that case the public key falls back to a key file,
 * read lazily in the RSAPairManagement binary format and cached, and asking for the private key
 * throws. The setters allow configuration outside Spring but only matter if applied before
 * initialize runs.
 */
package de.zalronix.license.core.rsa;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class DefaultKeyPairProvider implements KeyPairProvider {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultKeyPairProvider.class);

    @Value("${license.keystore.location:}")
    private Resource keystoreLocation;
    @Value("${license.publickey.location:officialpublic.key}")
    private Resource publickeyLocation;
    @Value("${license.keystore.type:JKS}")
    private String keystoreType = "JKS";
    @Value("${license.keystore.password:}")
    private String keystorePassword;
    @Value("${license.key.alias:}")
    private String keyAlias;
    @Value("${license.key.password:}")
    private String keyPassword;

    /**
     * This is null when no key store was loaded, and every getter branches on it.
     */
    private KeyPair keyPair;
    /**
     * Caches the fallback public key, which is filled on first use.
     */
    private PublicKey localPublicKey;

    @PostConstruct
    void initialize() {
        // A missing or unreadable key-store resource is not an error here. It only means that
        // getPrivateKey will throw later.
        if (keystoreLocation != null && keystoreLocation.isReadable()) {
            LOG.debug("Trying to load key-pair from [{}] ...", keystoreLocation.getDescription());
            keyPair = getKeyPairFromKeyStore();
        } else {
            LOG.debug("No key-store specified. Using default ...");
        }
    }

    private KeyPair getKeyPairFromKeyStore() {
        try {
            KeyStore store = KeyStore.getInstance(keystoreType);
            store.load(keystoreLocation.getInputStream(), keystorePassword.toCharArray());
            LOG.debug("Key-store " + new Date(keystoreLocation.getFile().lastModified()) + ": type=" + store.getType() + " size="
                    + store.size() + "  location=" + keystoreLocation.getFile().getAbsolutePath());
            // The alias must name a private-key entry. Its public half is taken from the
            // certificate stored under the same alias.
            Key key = store.getKey(keyAlias, keyPassword.toCharArray());
            if (null != key && key instanceof PrivateKey) {
                Certificate cert = store.getCertificate(keyAlias);
                PublicKey publicKey = cert.getPublicKey();
                LOG.debug("From the key-store: \n\t - Public key algorithm:  " + publicKey.getAlgorithm()
                        + "\n\t - Private key algorithm: " + key.getAlgorithm() + "\n\t - Certificate type:      " + cert.getType());
                return new KeyPair(publicKey, (PrivateKey) key);
            } else {
                // The multi-catch below does not catch this, so the message reaches the caller
                // unwrapped. When raised from initialize, it fails creation of the bean.
                throw new IllegalStateException("No key for alias [" + keyAlias + "] in key store!");
            }
        } catch (UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            // Checked key-store failures become unchecked ones, because the @PostConstruct
            // initialize declares no checked exceptions.
            throw new IllegalStateException("Cannot provide KeyPair for alias [" + keyAlias + "]!", e);
        }
    }

    @Override
    public KeyPair getKeyPair() {
        // Returns null when no key store is configured. Callers that need only the public key
        // should use getPublicKey.
        return keyPair;
    }

    @Override
    public PublicKey getPublicKey() {
        if (keyPair == null) {
            return loadLocalPublicKey();
        } else {
            return keyPair.getPublic();
        }
    }

    private PublicKey loadLocalPublicKey() {
        if (localPublicKey == null) {
            try {
                LOG.debug("Public key loading from " + publickeyLocation.getDescription() + " ...");
                InputStream htlStream = publickeyLocation.getInputStream();
                // RSAPairManagement reads the stream to its end and closes it. The file must hold
                // an int-length-prefixed modulus followed by an int-length-prefixed exponent.
                localPublicKey = RSAPairManagement.streamToPublicKey(htlStream);
            } catch (IOException | NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException e) {
                throw new IllegalStateException("Unable to load public key!", e);
            }
        }
        return localPublicKey;
    }

    @Override
    public PrivateKey getPrivateKey() {
        if (keyPair == null) {
            throw new IllegalStateException("Private key is not configured!");
        } else {
            return keyPair.getPrivate();
        }
    }

    public void setKeystoreLocation(Resource keystoreLocation) {
        this.keystoreLocation = keystoreLocation;
    }

    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }

}
