package g.y.c.k.a.proxy;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The id that ties a call's network log to the server's log of it: the md5 (hex) of the request path, the user, the
 * request's xid and its send time.
 */
public final class ExidGenerator {
    private ExidGenerator() {
    }

    public static String generate(String path, String uid, String xid, String reqTime) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((path + "_" + uid + "_" + xid + "_" + reqTime).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
