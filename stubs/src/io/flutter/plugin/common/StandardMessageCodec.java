// Stand-in for the Flutter engine's StandardMessageCodec: only its type check, which every value sent to Dart passes.
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;

public final class StandardMessageCodec {
    private StandardMessageCodec() {
    }

    /** Throws as the real codec's writeValue does for a value it cannot encode. */
    public static Object check(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof CharSequence
                || value instanceof byte[] || value instanceof int[] || value instanceof long[]
                || value instanceof float[] || value instanceof double[]) {
            return value;
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                check(item);
            }
            return value;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                check(entry.getKey());
                check(entry.getValue());
            }
            return value;
        }
        throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
}
