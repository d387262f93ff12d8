/*
 * Contract for location kernels and their proxy: start once with a context and options, then
 * locate under a listener name, answering through a callback.
 */
package app.location.locator;

import android.content.Context;

import app.location.callback.LocationCallback;
import app.location.model.LocationInfo;
import app.location.options.LocatorOptions;

public interface Locator {
    void start(Context context, LocatorOptions locatorOptions);

    void locate(String listenerName, LocationCallback locationCallback);

    boolean isInitialized();

    String getName();

    LocationInfo getLastKnownLocation();
}
