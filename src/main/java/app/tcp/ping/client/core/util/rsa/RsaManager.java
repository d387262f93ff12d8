/*
 * Loads the server's RSA public key and its numeric id once, in the constructor, from the app's
 * manifest meta-data, and keeps them together in an immutable KeyPair that encrypt then uses on
 * each call. A missing, malformed or non-numeric setting makes construction throw
 * IllegalStateException, so a built RsaManager always holds a key.
 */
package app.tcp.ping.client.core.util.rsa;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import app.environment.util.MetaDataLoader;

/**
 * The server's RSA public key that the handshake encrypts the token and nonce with, and its id, from the app's
 * settings: the manifest meta-data tcpping_rsa_public_key (base64 X.509) and tcpping_rsa_key_id.
 */
public class RsaManager {
    private final KeyPair keyPair;

    public RsaManager(Context context) {
        Bundle settings = MetaDataLoader.getMetaData(context);
        try {
            // String.valueOf turns a missing entry into the text "null", which Base64 decoding or
            // the key factory rejects, so a missing key fails the same way as a bad one.
            byte[] encoded = Base64.decode(String.valueOf(settings.get("tcpping_rsa_public_key")), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            // A missing or non-numeric id makes parseInt throw NumberFormatException, a
            // RuntimeException, which the catch below turns into the same IllegalStateException.
            keyPair = new KeyPair(Integer.parseInt(String.valueOf(settings.get("tcpping_rsa_key_id"))), key);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalStateException("no tcp-ping RSA key in the settings", e);
        }
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    /** RSA/ECB/PKCS1Padding with the public key. */
    public byte[] encrypt(byte[] plain) {
        try {
            // Each call builds its own Cipher, so concurrent calls share no cipher state; with
            // PKCS1 padding the input can be at most the key size in bytes minus 11, e.g. 256 - 11
            // = 245 bytes for a 2048-bit key, and longer input fails in doFinal.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.publicKey);
            return cipher.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class KeyPair {
        public final int publicId;
        public final PublicKey publicKey;

        KeyPair(int publicId, PublicKey publicKey) {
            this.publicId = publicId;
            this.publicKey = publicKey;
        }
    }
}
