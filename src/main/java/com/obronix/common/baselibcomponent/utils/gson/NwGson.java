package com.obronix.common.baselibcomponent.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/** The SDK's Gson. Whole numbers read into Object or Map stay Long, since message and user ids pass through it. */
public final class NwGson {
    private static final Gson GSON = newBuilder().create();

    private NwGson() {
    }

    public static Gson get() {
        return GSON;
    }

    public static GsonBuilder newBuilder() {
        return new GsonBuilder().disableHtmlEscaping()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
    }
}
