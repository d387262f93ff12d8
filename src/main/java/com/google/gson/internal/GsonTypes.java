package com.google.gson.internal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's own type helper (not Gson API), built on Gson's public $Gson$Types. */
public final class GsonTypes {
    private GsonTypes() {
    }

    /**
     * The type arguments that context (of raw class raw) gives to its supertype, e.g. [Foo] for an anonymous
     * DataCallback&lt;Foo&gt;; empty when the supertype is used raw or not at all.
     */
    public static Type[] getActualTypeArguments(Type context, Class<?> raw, Class<?> supertype) {
        Type resolved = find(context, raw, supertype);
        return resolved instanceof ParameterizedType ? ((ParameterizedType) resolved).getActualTypeArguments() : new Type[0];
    }

    private static Type find(Type context, Class<?> raw, Class<?> supertype) {
        if (raw == supertype) {
            return context;
        }
        List<Type> parents = new ArrayList<>(Arrays.asList(raw.getGenericInterfaces()));
        if (raw.getGenericSuperclass() != null) {
            parents.add(raw.getGenericSuperclass());
        }
        for (Type parent : parents) {
            Class<?> parentRaw = $Gson$Types.getRawType(parent);
            if (supertype.isAssignableFrom(parentRaw)) {
                return find($Gson$Types.resolve(context, raw, parent), parentRaw, supertype);
            }
        }
        return null;
    }
}
