/*
 * Signs random request keys and checks signatures against a PKCS12 keystore loaded once from bytes
 * held in Certs. getSignedData makes a new UUID and signs it with the private key; validateTLS
 * looks up a certificate by the alias the caller gives and checks the signature with its public
 * key. The keystore and private key are set in the constructor and only read afterwards.
 */
package com.lorlanix.license.service.tls;

import com.lorlanix.license.service.constants.Constants;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Signs and checks request keys with the keystore that Certs holds under "tls".
 */
@Component
public class TLSValidation {

    private static final Logger LOGGER = LoggerFactory.getLogger(TLSValidation.class);
    /**
     * ECDSA over SHA-256 requires the keystore entry to hold an EC key; any other key type makes
     * initSign and initVerify throw.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";

    private final KeyStore keyStore;
    private final PrivateKey privateKey;

    public TLSValidation(@Value("${tls.keystore.password}") String keystorePassword) throws Exception {
        keyStore = KeyStore.getInstance("PKCS12");
        // The keystore password also unlocks the key entry, so both must be the same in the stored
        // PKCS12 file.
        keyStore.load(new ByteArrayInputStream(Certs.certs.get(Constants.KEYSTORE_PROP_TLS)), keystorePassword.toCharArray());
        // The entry under this alias must be a private key entry; the cast assumes so.
        privateKey = (PrivateKey) keyStore.getKey(Constants.KEYSTORE_PROP_TLS, keystorePassword.toCharArray());
    }

    /**
     * A fresh random UUID's UTF-8 bytes, signed with the private key; the signature in Base64.
     */
    public SignedData getSignedData() {
        byte[] data = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(privateKey);
            signature.update(data);
            // The returned alias is the one whose certificate validateTLS will look up, so a
            // caller can pass the SignedData back unchanged.
            return new SignedData(data, Base64.getEncoder().encodeToString(signature.sign()), Constants.KEYSTORE_PROP_TLS);
        } catch (GeneralSecurityException e) {
            LOGGER.error("failed to sign data", e);
            // On a signing failure the data is still returned, but with a null signature.
            return new SignedData(data, null, Constants.KEYSTORE_PROP_TLS);
        }
    }

    /**
     * False for an alias the keystore doesn't hold, or a signature that doesn't verify.
     */
    public boolean validateTLS(SignedData signedData) {
        try {
            // The alias comes from the caller, so any certificate in the keystore may be chosen;
            // an unknown alias yields null.
            Certificate certificate = keyStore.getCertificate(signedData.getAlias());
            if (certificate == null) {
                return false;
            }
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            // Verification uses the certificate's public key, the pair of the private key used in
            // getSignedData.
            signature.initVerify(certificate);
            signature.update(signedData.getData());
            // Malformed Base64 throws IllegalArgumentException and malformed signature bytes throw
            // SignatureException; both are caught below and give false.
            return signature.verify(Base64.getDecoder().decode(signedData.getSignValue()));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LOGGER.debug("invalid signature", e);
            return false;
        }
    }
}
