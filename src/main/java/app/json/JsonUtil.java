package app.json;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.lang.reflect.Type;

/** JSON through the SDK's Gson; a string that does not parse reads as null. */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return NwGson.get().toJson(object);
    }

    public static <E> E fromJson(String json, Class<E> type) {
        return fromJson(json, (Type) type);
    }

    public static <E> E fromJson(String json, Type type) {
        try {
            return NwGson.get().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
