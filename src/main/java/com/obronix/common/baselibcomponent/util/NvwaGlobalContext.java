package com.obronix.common.baselibcomponent.util;

import android.app.Application;

/** The Application, set once by BaseLibComponent before the app is created. */
public final class NvwaGlobalContext {
    private static volatile Application appContext;

    private NvwaGlobalContext() {
    }

    public static void setAppContext(Application app) {
        appContext = app;
    }

    public static Application getAppContext() {
        return appContext;
    }
}
