package com.quavatro.ingkee.ikenv.environment;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The server environments the SDK can run against. A name is the one used in the ikenv_* settings and on the
 * "inke_env" channel.
 */
public enum IKEnvironment {
    QA,
    Beta,
    Production;

    public String getName() {
        return name();
    }

    /** The environment of that name; throws IllegalArgumentException for a name that is not supported. */
    public static IKEnvironment get(String name) {
        return valueOf(name);
    }

    public static Set<String> getSupportedEnv() {
        Set<String> names = new LinkedHashSet<>();
        for (IKEnvironment env : values()) {
            names.add(env.getName());
        }
        return names;
    }
}
