/*
 * Encrypts and decrypts text for the secure store with AES-GCM, using one key fixed when the bean
 * is built. The constructor turns the encryptor.key setting into a 32-byte key; encrypt writes a
 * random IV ahead of the cipher text and Base64-encodes both, and decrypt splits them back apart.
 * Both methods build their own Cipher, so the bean holds no per-call state.
 */
package com.lorlanix.license.service.encryption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Encrypts secure-store data with AES-GCM. The key is the SHA-256 of the encryptor.key setting; the
 * result is Base64 of a fresh IV followed by the cipher text.
 */
@Component
public class NativeEncryptor {

    /**
     * GCM with NoPadding needs no padding; the 128-bit tag is appended to the cipher text by
     * doFinal and checked by it on decrypt.
     */
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Twelve bytes is the IV size GCM takes without extra hashing; decrypt relies on exactly this
     * many leading bytes being the IV.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    /**
     * One shared SecureRandom serves all calls; SecureRandom is thread-safe, unlike Cipher.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    public NativeEncryptor(@Value("${encryptor.key}") String secret) throws GeneralSecurityException {
        // SHA-256 always yields 32 bytes, so any secret of any length gives an AES-256 key; the
        // same secret always gives the same key, which lets a new instance read data written
        // earlier.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        this.key = new SecretKeySpec(digest, "AES");
    }

    public String encrypt(String data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on every call means encrypting the same text twice gives different output;
        // reusing an IV with one GCM key must be avoided.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // Output length is 12 + plain bytes + 16 tag bytes; for "abc" that is 31 bytes, which
        // Base64 turns into 44 characters.
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
    }

    public String decrypt(String data) throws GeneralSecurityException {
        // Trimming lets stored text with a trailing newline still decode.
        byte[] bytes = Base64.getDecoder().decode(data.trim());
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH));
        // A wrong key or altered bytes make the tag check fail, and doFinal throws
        // AEADBadTagException, a GeneralSecurityException, instead of returning text.
        return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
