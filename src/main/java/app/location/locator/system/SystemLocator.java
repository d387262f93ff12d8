/*
 * Answers location requests with one network-provider fix from Android's LocationManager.
 * Callbacks wait in a map keyed by listener name, and a busy flag allows only one system request
 * at a time. Callers arriving while busy just join the map. The fix, a null fix, a permission or
 * provider failure, or a handler-posted timeout is sent to every waiting callback, each then
 * removed. start must run before locate; it sets the context, options and handler that locate
 * checks.
 */
package app.location.locator.system;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.base.thread.looper.LooperHolder;
import app.location.callback.LocationCallback;
import app.location.locator.Locator;
import app.location.log.LocationLog;
import app.location.log.LocationLogger;
import app.location.model.LocationInfo;
import app.location.options.LocatorOptions;
import app.location.validate.TaskRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SystemLocator implements Locator {
    public Handler handler;
    public Context context;
    public LocatorOptions options;
    public LocationLogger logger;
    /**
     * One callback per listener name: a repeat name replaces the earlier callback, and each
     * notification removes every entry it delivers to.
     */
    public final ConcurrentHashMap<String, LocationCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Guarded by this object's lock. It is set when a request goes out and cleared when the
     * listener fires, the timeout runs, or the request fails.
     */
    public boolean busy;

    /**
     * volatile; assigned only after listeners are notified, so a callback reading
     * getLastKnownLocation may still see the previous fix.
     */
    public volatile LocationInfo lastLocation;

    public final void notifyLocation(final LocationInfo locationInfo) {
        // One copy is built and the same object is handed to every callback.
        final SystemLocation systemLocation = SystemLocation.copyOf(locationInfo);
        TaskRunner.runCallback(() -> {
            // Keys are snapshotted, then each callback is removed before it is called. The atomic
            // remove means a callback raced by notifyLocation and notifyError runs only once.
            List<String> keys = new ArrayList<>(callbacks.keySet());
            for (String key : keys) {
                if (key == null) {
                    continue;
                }
                LocationCallback callback = callbacks.remove(key);
                if (callback != null) {
                    callback.onLocated(systemLocation);
                }
            }
        });
    }

    public final void notifyError(final int code, final String str) {
        TaskRunner.runCallback(() -> {
            List<String> keys = new ArrayList<>(callbacks.keySet());
            for (String key : keys) {
                if (key == null) {
                    continue;
                }
                LocationCallback callback = callbacks.remove(key);
                if (callback != null) {
                    callback.report(code, str);
                }
            }
        });
    }

    public final void handleLocation(final Context context, final Location location) {
        if (location == null) {
            // A null fix still releases every waiting callback, with code 10.
            notifyError(10, "系统定位返回null");
        } else {
            // Geocoding inside fromLocation is synchronous, so the whole build runs through
            // TaskRunner.runAsync.
            TaskRunner.runAsync(() -> {
                LocationInfo locationInfo = SystemLocation.fromLocation(context, location);
                locationInfo.locationSource = getName();
                notifyLocation(locationInfo);
                lastLocation = locationInfo;
            });
        }
    }

    public final void log(String msg) {
        if (logger == null) {
            LocationLog.info(String.format("%s: %s", "SystemLocator", msg));
        } else {
            logger.log(String.format("%s: %s", "SystemLocator", msg));
        }
    }

    @Override
    public void start(Context context, LocatorOptions locatorOptions) {
        if (isInitialized()) {
            return;
        }
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        this.context = context;
        // Null options are replaced by defaults, since isInitialized requires both context and
        // options to be non-null.
        this.options = locatorOptions == null ? new LocatorOptions() : locatorOptions;

        // Uses the main looper when the worker thread's looper is null; fixes and timeouts run on
        // this handler's looper.
        Looper looper = LooperHolder.workerThread.get().getLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        handler = new Handler(looper);
        log("已初始化");
    }

    @Override
    public boolean isInitialized() {
        // The handler is not checked here; locate checks it separately.
        return this.context != null && this.options != null;
    }

    @Override
    public String getName() {
        return "system";
    }

    @Override
    public LocationInfo getLastKnownLocation() {
        return lastLocation;
    }

    @Override
    public void locate(String listenerName, LocationCallback callback) {
        Context context = this.context;
        LocatorOptions options = this.options;
        Handler handler = this.handler;
        if (context == null || options == null || handler == null) {
            // Code 9 means start has not run.
            callback.report(9, String.format("%s must init first!", "SystemLocator"));
            return;
        }
        // Only logs; the put further on does the replacing.
        if (callbacks.get(listenerName) != null) {
            log(String.format("[biz=%s] origin listener will be replace, because those are same biz name", listenerName));
        }
        synchronized (this) {
            // While a request is in flight, the caller is only registered and gets that request's
            // result or error.
            if (busy) {
                callbacks.put(listenerName, callback);
                log(String.format("[biz=%s] %s is busy ... ... just wait for callback.", listenerName, "SystemLocator"));
                return;
            }
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            callback.report(10, String.format("%s can't get system locator!", "SystemLocator"));
            return;
        }
        // Registered before the request, so a permission or provider failure inside it also
        // reaches this callback.
        callbacks.put(listenerName, callback);
        requestLocation(locationManager, options, context);
    }

    /**
     * Synchronized with the busy flag, so two callers cannot both send a system request.
     */
    public final synchronized void requestLocation(LocationManager locationManager, LocatorOptions options, Context context) {
        if (busy) {
            log(String.format("%s is busy ... ... just wait for callback.", "SystemLocator"));
            return;
        }
        busy = true;
        long singleUpdateTimeout = options.singleUpdateTimeout;
        // Floor of 3000 ms: the default 8000 stays, 1000 becomes 3000.
        if (singleUpdateTimeout < 3000) {
            singleUpdateTimeout = 3000;
        }
        // Fails only when both coarse and fine permissions are missing; either one is enough.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            busy = false;
            notifyError(-20200, "没有定位权限");
        } else {
            requestSingleUpdate(locationManager, context, singleUpdateTimeout, LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Runs under the lock held by requestLocation, so writes to busy here need no extra
     * synchronization.
     */
    public final void requestSingleUpdate(LocationManager locationManager, Context context, long timeoutDelay, String provider) {
        final Handler h = handler;
        if (h == null) {
            busy = false;
            notifyError(9, String.format("%s must init first!", "SystemLocator"));
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Cancels the pending timeout, along with any other message on this handler,
                // before the fix is handled.
                h.removeCallbacksAndMessages(null);
                synchronized (SystemLocator.this) {
                    busy = false;
                }
                handleLocation(context, location);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                log("onProviderDisabled = " + provider);
            }
        };
        try {
            // The update and its listener calls arrive on the handler's looper; a rejected
            // provider raises IllegalArgumentException.
            locationManager.requestSingleUpdate(provider, listener, h.getLooper());
        } catch (IllegalArgumentException e) {
            busy = false;
            notifyError(10, String.format("%s can't get system locator!", "SystemLocator"));
            return;
        }
        // If no fix arrives within timeoutDelay ms, this clears busy, drops the listener and sends
        // -600 to every waiting callback.
        h.postDelayed(() -> {
            synchronized (SystemLocator.this) {
                busy = false;
            }
            locationManager.removeUpdates(listener);
            notifyError(-600, "location timeout");
        }, timeoutDelay);
    }

}
