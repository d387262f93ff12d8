package json;

import com.google.gson.Gson;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

/** The SDK's Gson under the name the IM and network code use. */
public final class GsonProvider {
    private GsonProvider() {
    }

    public static Gson getGson() {
        return NwGson.get();
    }

    public static Gson get() {
        return NwGson.get();
    }
}
