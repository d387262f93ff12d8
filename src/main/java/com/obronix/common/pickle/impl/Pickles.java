/*
 * Holds one shared Pickle built on NwGson.get(), created when the class is initialized.
 */
package com.obronix.common.pickle.impl;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

public final class Pickles {
    private static final Pickle DEFAULT_PICKLE = new Pickle(NwGson.get());

    private Pickles() {
    }

    public static Pickle getDefaultPickle() {
        return DEFAULT_PICKLE;
    }
}
