package app.tcp.ping.client.core.util.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session cipher of a tcp-ping connection: RC4 keyed with the session key from the handshake, run afresh over each
 * message body, so encrypt and decrypt are the same operation.
 */
public class CipherAlgo {
    private final byte[] key;

    public CipherAlgo(String key) {
        this(key.getBytes(StandardCharsets.UTF_8));
    }

    CipherAlgo(byte[] key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] plain) {
        return rc4(plain);
    }

    public byte[] decrypt(byte[] encrypted) {
        return rc4(encrypted);
    }

    private byte[] rc4(byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
