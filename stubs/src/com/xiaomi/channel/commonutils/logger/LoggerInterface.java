// Stand-in for MiPush's logger interface (Xiaomi's SDK, which no public registry serves).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String message);

    void log(String message, Throwable throwable);
}
