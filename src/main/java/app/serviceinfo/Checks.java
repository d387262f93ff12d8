/*
 * Contract checks for the service-info code: a failed check throws an AssertionError when debug
 * mode is on, and otherwise only logs an error and returns, so the caller keeps running. On
 * failure, each method labels the log line as a pre-condition, post-condition or invariant error.
 * The format variants call String.format only on failure. The Condition and Supplier variants also
 * delay the test or the message text. isAssertionsEnabled is read on every call, so a change to
 * debug mode applies from the next check.
 */
package app.serviceinfo;

import com.quavatro.ingkee.logger.IKLog;

import androidx.core.util.Supplier;

/**
 * <p>主要用于数据结构的合法性检查:</p>
 * <ul>
 *     <li><p>{@link #requirePrecondition(boolean, String, Object...)}</p></li>
 *     <li><p>{@link #requireInvariant(boolean, String, Object...)}</p></li>
 *     <li><p>{@link #requirePostcondition(boolean, Supplier)}</p></li>
 * </ul>
 * <p>在 {@link #isAssertionsEnabled()} 为 true 时, 会触发断言, 用于开发阶段及早的发现并及时修复缺陷 </p>
 */
public class Checks {


    /**
     * <p>pre-condition：先决条件：对<strong>输入参数</strong>的一些约束</p>
     * <p>比如函数的输入字符串不能为空,通过它进行约束</p>
     * <p>注意: Short circuit evaluation</p>
     */
    public static void requirePrecondition(boolean expression, String format, Object... args) {
        // Debug mode is checked on each call. In release mode the same failed condition falls
        // through to logging instead of throwing.
        if (isAssertionsEnabled()) {
            if (!expression) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!expression) {
                logInvariantError("PRE-CONDITION ERROR", String.format(format, args));
            }
        }
    }

    /**
     * 使用 Supplier 可以避免构建昂贵的日志消息字符串
     */
    public static void checkPrecondition(Condition condition, Supplier<String> message) {
        // The condition is evaluated once in whichever branch runs, and message.get() runs only
        // when it fails.
        if (isAssertionsEnabled()) {
            if (!condition.test()) {
                throw new AssertionError(message.get());
            }
        } else {
            if (!condition.test()) {
                logInvariantError("PRE-CONDITION ERROR", message.get());
            }
        }
    }

    /**
     * Logs only when condition is true. The message is used as a String.format pattern, so a
     * literal percent sign in it must be written as %%.
     */
    public static void warnIf(boolean condition, String message, Object... args) {
        if (condition) {
            IKLog.w("ServiceInfo", "WARN: " + String.format(message, args));
        }
    }

    /**
     * @see #requirePrecondition(boolean, String, Object...)
     */
    public static void checkPostcondition(boolean expression, String format, Object... args) {
        // Same throw-or-log flow as requirePrecondition, labelled as a post-condition error in
        // release mode.
        if (isAssertionsEnabled()) {
            if (!expression) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!expression) {
                logInvariantError("POST-CONDITION ERROR", String.format(format, args));
            }
        }
    }

    /**
     * @see #requirePrecondition(boolean, String, Object...)
     */
    public static void requireInvariant(boolean expression, String format, Object... args) {
        if (isAssertionsEnabled()) {
            if (!expression) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!expression) {
                logInvariantError("INVARIANT ERROR", String.format(format, args));
            }
        }
    }

    /**
     * The boolean is already computed by the caller. Only the cost of building the message is
     * saved when the check passes.
     */
    public static void requirePostcondition(boolean expression, Supplier<String> message) {
        if (isAssertionsEnabled()) {
            if (!expression) {
                throw new AssertionError(message.get());
            }
        } else {
            if (!expression) {
                logInvariantError("POST-CONDITION ERROR", message.get());
            }
        }
    }

    /**
     * Both the test and the message are lazy. buildUrlMap passes lambdas that read its local map.
     */
    public static void checkInvariant(Condition condition, Supplier<String> message) {
        if (isAssertionsEnabled()) {
            if (!condition.test()) {
                throw new AssertionError(message.get());
            }
        } else {
            if (!condition.test()) {
                logInvariantError("INVARIANT ERROR", message.get());
            }
        }
    }

    /**
     * Lazy condition with an eager pattern: format and args are combined only when the condition
     * fails.
     */
    public static void checkPostconditionFormat(Condition condition, String format, Object... args) {
        if (isAssertionsEnabled()) {
            if (!condition.test()) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!condition.test()) {
                logInvariantError("POST-CONDITION ERROR", String.format(format, args));
            }
        }
    }

    /**
     * Common sink for failed checks in release mode. It writes one error line tagged ServiceInfo,
     * with errorType placed before the message.
     */
    public static void logInvariantError(String errorType, String message) {
        IKLog.e("ServiceInfo",
                String.format("%s: \u2757\u2757\ufe0f\ufe0f\ud83d\udca3\ud83d\udca3  %s  \ud83d\udca3\ud83d\udca3\ufe0f\u2757\u2757",
                        errorType, message)
        );
    }

    /**
     * Undecorated error line. flushToDisk uses it to report an invalid model.
     */
    public static void logError(String type, String msg) {
        IKLog.e("ServiceInfo",
                String.format("%s: %s", type, msg)
        );
    }

    /**
     * The debug flag is read from the ServiceInfoManager2 singleton on every call.
     */
    public static boolean isAssertionsEnabled() {
        return ServiceInfoManager2.getInstance().isDebug();
    }

    /**
     * Deferred boolean test for the lazy check variants.
     */
    public interface Condition {
        boolean test();
    }
}
