package app.tcp.ping.client.core.util.cipher;

import java.nio.charset.StandardCharsets;

/**
 * The handshake reply's body is the session-key JSON under RC4 keyed with the nonce the client sent (RSA-encrypted) in
 * its request; derive opens it, and the server closes it the same way.
 */
public final class KeyDerivation {
    private KeyDerivation() {
    }

    public static byte[] derive(byte[] body, String nonce) {
        return new CipherAlgo(nonce.getBytes(StandardCharsets.UTF_8)).decrypt(body);
    }
}
