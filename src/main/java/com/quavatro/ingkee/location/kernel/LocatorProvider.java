package com.quavatro.ingkee.location.kernel;

import app.location.locator.Locator;

/**
 * A third-party location kernel, found by LocatorLoader through ServiceLoader: each kernel lists
 * its provider in META-INF/services/com.quavatro.ingkee.location.kernel.LocatorProvider.
 */
public interface LocatorProvider {
    Locator getLocator();
}
