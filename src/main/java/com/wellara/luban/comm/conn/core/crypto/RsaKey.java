package com.wellara.luban.comm.conn.core.crypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An RSA public key (X.509, base64) and the id the server knows it by.
 */
public class RsaKey {
    public final int publicId;
    public final String publicKey;

    public RsaKey(int publicId, String publicKey) {
        this.publicId = publicId;
        this.publicKey = publicKey;
    }

    public static RsaKey fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new RsaKey(object.getInt("publicId"), object.getString("publicKey"));
    }
}
