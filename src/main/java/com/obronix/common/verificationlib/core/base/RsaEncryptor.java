/*
 * Encrypts a string with an RSA public key and returns it as single-line Base64. encrypt gets the
 * key from publicKey, which reads the PEM asset, strips its armor lines and whitespace, and
 * decodes the DER bytes. Any I/O or crypto failure, including text too long for the key, comes out
 * as IllegalStateException.
 */
package com.obronix.common.verificationlib.core.base;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts what the user typed for the server (RSA, PKCS#1 v1.5 padding, Base64 without line breaks) with the
 * server's public key: the PEM in the asset {@link #KEY_ASSET}.
 */
public final class RsaEncryptor {
    public static final String KEY_ASSET = "verification_rsa_public.pem";

    private RsaEncryptor() {
    }

    public static String encrypt(Context context, String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(context));
            // PKCS#1 v1.5 padding allows at most the key size in bytes minus 11, so a 2048-bit key
            // takes up to 245 UTF-8 bytes. Longer text throws here.
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }

    private static PublicKey publicKey(Context context) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream pem = new ByteArrayOutputStream();
        // The asset is read again on every encrypt call, because no key is cached.
        try (InputStream in = context.getAssets().open(KEY_ASSET)) {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                pem.write(buffer, 0, n);
            }
        }
        // Removes armor lines such as "-----BEGIN PUBLIC KEY-----" and all whitespace, which
        // leaves only the Base64 body.
        String base64 = pem.toString("UTF-8").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.decode(base64, Base64.DEFAULT);
        // X509EncodedKeySpec needs a SubjectPublicKeyInfo key, so a PEM holding a bare PKCS#1 key
        // fails here.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }
}
