/*
 * Keeps the current RSA public key in a volatile field, so a key set on one thread is seen by the
 * thread that encrypts. fromMetaData builds the first key from manifest meta-data, setRsaKey
 * replaces it, and encrypt uses whichever key is current.
 */
package com.wellara.luban.comm.conn.core.crypto;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Holds the server's RSA public key, which encrypts the handshake's random key. The key comes from the app's
 * settings (meta-data luban_comm_rsa_key_id, luban_comm_rsa_public_key) and is replaced when the server says it expired.
 */
public class RsaManager {
    private volatile RsaKey rsaKey;

    public RsaManager(RsaKey rsaKey) {
        this.rsaKey = rsaKey;
    }

    /**
     * Returns null when the package info is not found, there is no meta-data, or the public key
     * string is absent. A missing key id reads as 0.
     */
    public static RsaManager fromMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || meta.getString("luban_comm_rsa_public_key") == null) {
                return null;
            }
            return new RsaManager(new RsaKey(meta.getInt("luban_comm_rsa_key_id"), meta.getString("luban_comm_rsa_public_key")));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public RsaKey getRsaKey() {
        return rsaKey;
    }

    public void setRsaKey(RsaKey rsaKey) {
        this.rsaKey = rsaKey;
    }

    public byte[] encrypt(byte[] data) {
        try {
            // The key is parsed from its base64 text on every call; a null current key or bad text
            // ends in the IllegalStateException below.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(rsaKey.publicKey, Base64.NO_WRAP)));
            // PKCS#1 v1.5 padding limits the data to the key size in bytes minus 11, e.g. 245
            // bytes for a 2048-bit key.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("rsa encrypt failed", e);
        }
    }
}
