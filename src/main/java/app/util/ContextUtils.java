/*
 * Provides an init hook that takes a Context and does nothing with it.
 */
package app.util;

import android.content.Context;

public class ContextUtils {
    public static void init(Context context) {
        // 空实现
    }
}
