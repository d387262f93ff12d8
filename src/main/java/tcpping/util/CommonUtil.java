/*
 * Static helpers shared by the connection code: precondition checks that throw unchecked
 * exceptions, an Android uptime clock, random lowercase strings, UTF-8 and MD5 conversions, and
 * channel teardown. closeChannel first strips the DedupHandler instances through
 * removeFrameHandlers, then disconnects and closes the channel, logging each outcome through
 * LogUtil. random is one public Random shared by every caller.
 */
package tcpping.util;

import android.os.SystemClock;
import android.util.LongSparseArray;

import tcpping.conn.handler.DedupHandler;
import tcpping.protocol.TcpProtocol;
import tcpping.protocol.constant.StatusCodes;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.Future;

/**
 * 工具方法
 */
public class CommonUtil {

    private static final char[] ALPHABET_LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();

    public static final Random random = new Random();

    static {
        new LongSparseArray<>();
    }

    /**
     * Throws without a message, so callers such as TcpProtocol.validate give no detail on which
     * check failed.
     */
    public static void checkArgument(boolean ok) {
        if (!ok) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean ok) {
        if (!ok) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(boolean ok, String errorMessage) {
        if (!ok) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * 返回ms
     */
    public static long elapsedRealtime() {
        // Milliseconds since device boot, counting deep sleep, so wall-clock changes don't affect
        // intervals measured with it.
        return SystemClock.elapsedRealtime();
    }

    /**
     * 返回随机字符串
     *
     * @param max 字符串长度
     */
    public static String randomString(int max) {
        // max 0 gives an empty string; a negative max makes the StringBuilder constructor throw.
        StringBuilder builder = new StringBuilder(max);
        for (int i = 0; i < max; ++i) {
            builder.append(ALPHABET_LOWER[random.nextInt(ALPHABET_LOWER.length)]);
        }
        return builder.toString();
    }

    /**
     * Utf-8编码
     */
    public static byte[] toUtf8Bytes(String plain) {
        return plain.getBytes(TcpProtocol.UTF8_CHARSET);
    }

    /**
     * bytes数组是否为空
     */
    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length <= 0;
    }

    /**
     * MD5 digest转换
     */
    public static String md5Hex(String plain) {
        // Each call gets a fresh digest, so concurrent callers share no digest state.
        MessageDigest md5 = md5Digest();
        // getBytes() with no argument uses the platform default charset, not UTF8_CHARSET.
        final byte[] digest = md5.digest(plain.getBytes());

        return HexUtil.toHex(digest);
    }

    /**
     * MD5 摘要算法
     */
    public static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so the checked exception is rethrown
            // unchecked rather than declared.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 取消任务
     */
    public static void cancelIfPending(Future<?> future) {
        //不为空, 并且未完成, 进行取消
        if (future != null && !future.isDone()) {
            // true lets a running task be interrupted, not only stopped before it starts.
            future.cancel(true);
        }
    }

    /**
     * 关闭conn
     */
    public static void closeChannel(Channel channel, String TAG) {
        if (channel == null) {
            return;
        }

        // The dedup handlers are removed before disconnecting, so they see no further traffic
        // during teardown.
        removeFrameHandlers(channel.pipeline());

        try {
            // Only the call is guarded here; a failed disconnect is reported through the listener
            // as isSuccess() false.
            channel.disconnect().addListener(future -> LogUtil.warn(TAG, "disconnect channel: " + future.isSuccess()));
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.error(TAG, "disconnect channel error", e);
        } finally {
            // In finally, close is attempted even when disconnect throws.
            try {
                channel.close().addListener(future -> LogUtil.warn(TAG, "close channel: " + future.isSuccess()));
            } catch (Exception e) {
                e.printStackTrace();

                LogUtil.error(TAG, "close channel error", e);
            }
        }
    }

    public static void removeFrameHandlers(ChannelPipeline pipeline) {
        if (pipeline == null) {
            return;
        }

        for (String name : pipeline.names()) {
            // Matches by type, not by name, so every DedupHandler instance is removed whatever
            // name it was added under.
            if (pipeline.get(name) instanceof DedupHandler) {
                pipeline.remove(name);
            }
        }
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, TcpProtocol.UTF8_CHARSET);
    }

    /**
     * A null rescode throws NullPointerException; an unchanged default of 0 counts as OK.
     */
    public static boolean hasOkResult(TcpProtocol response) {
        //XXX: 必须用equals
        return response.rescode.equals(StatusCodes.resultDefault);
    }
}
