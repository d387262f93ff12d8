package com.quavatro.ingkee.location.kernel.amap;

import com.quavatro.ingkee.location.kernel.LocatorProvider;

import app.location.locator.Locator;

/**
 * Registers the "amap" kernel with LocatorLoader (META-INF/services).
 */
public class AMapLocatorProvider implements LocatorProvider {
    @Override
    public Locator getLocator() {
        return new AMapLocator();
    }
}
