/*
 * Computes an MD5 digest of a file by streaming it in 4096-byte chunks, and turns a digest into
 * hex text. computeMd5 opens the file, feeds every chunk to the digest through updateDigest, and
 * closes the stream whatever happens; any failure yields null, which toHex passes back as null.
 */
package app.digest;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件摘要
 */
public class FileDigest {
    /**
     * <p>获取文件的md5</p>
     */
    public static byte[] computeMd5(File file) {
        byte[] md5;
        BufferedInputStream bufferedInputStream = null;
        try {
            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];

            bufferedInputStream = new BufferedInputStream(new FileInputStream(file), bufferSize);
            MessageDigest digest = MessageDigest.getInstance("md5");
            updateDigest(buffer, digest, bufferedInputStream);
            md5 = digest.digest();
        } catch (Exception e) {
            Log.e("IKLog", "获取大文件的md5出错");
            md5 = null;
        } finally {
            StreamUtil.close(bufferedInputStream);
        }
        return md5;
    }

    /**
     * <p>将MD5摘要码转换为16进制字符串</p>
     */
    public static String toHex(byte[] digest) {
        if (digest == null) {
            return null;
        }
        return HexEncoder.encode(digest);
    }

    /**
     * 更新MessageDigest内容
     */
    public static MessageDigest updateDigest(byte[] buffer, MessageDigest digest, InputStream inputStream) throws IOException {
        // Always asks for up to 4096 bytes whatever the buffer length, so callers must pass a
        // buffer at least that long; the loop ends when read returns -1 at end of stream.
        int read = inputStream.read(buffer, 0, 4096);

        while (read > -1) {
            digest.update(buffer, 0, read);
            read = inputStream.read(buffer, 0, 4096);
        }

        return digest;
    }

}
