package com.wellara.luban.comm.conn.core.crypto;

/**
 * Bodies that the server encrypts with the handshake's random key (the handshake reply, a new RSA key).
 */
public final class CryptoCodec {
    public static byte[] encrypt(byte[] body, String randomKey) {
        return CryptoProvider.rc4(randomKey, body);
    }

    public static byte[] decrypt(byte[] body, String randomKey) {
        return CryptoProvider.rc4(randomKey, body);
    }
}
