/*
 * Keeps one key and applies RC4 to byte arrays. Encrypt and decrypt are the same operation,
 * because RC4 XORs a keystream. Each call makes a new cipher, so the keystream restarts and each
 * body must be decrypted on its own.
 */
package com.wellara.luban.comm.conn.core.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session cipher negotiated by the handshake: RC4 with the session key, started afresh for each body.
 */
public class CryptoProvider {
    public final String key;

    public CryptoProvider(String key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] data) {
        return rc4(key, data);
    }

    public byte[] decrypt(byte[] data) {
        return rc4(key, data);
    }

    /**
     * The key bytes are the UTF-8 encoding of the key string; any cipher failure is rethrown as
     * IllegalStateException.
     */
    static byte[] rc4(String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("rc4 failed", e);
        }
    }
}
