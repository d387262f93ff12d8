package app.location;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import app.location.callback.LocationCallback;
import app.location.locator.kernel.LocatorProxy;
import app.location.locator.system.SystemLocator;
import app.location.log.LocationLog;
import app.location.log.LocationLogger;
import app.location.model.LocationInfo;
import app.location.options.LocatorOptions;
import app.location.permission.PermissionUtils;
import app.location.validate.LocationValidator;

import java.util.Set;

/**
 * The facade the plugin talks to: the system locator, and the third-party kernels behind LocatorProxy.
 */
public class LocationManager {
    /** Replied to every request while location is switched off with setLocationEnabled(false). */
    public static final int ERROR_LOCATION_DISABLED = -20300;

    public final static LocationManager instance = new LocationManager();

    public static LocationManager getInstance() {
        return instance;
    }

    public SystemLocator systemLocator = new SystemLocator();
    public LocatorProxy locatorProxy = new LocatorProxy();
    public Context context;
    public volatile boolean locationEnabled = true;

    public void initLocator(Context context, LocatorOptions options, LocationLogger logger) {
        this.context = context.getApplicationContext();
        systemLocator.logger = logger;
        locatorProxy.setLogger(logger);
        systemLocator.start(this.context, options);
        locatorProxy.start(this.context, options);
    }

    /** One fix from the system locator. */
    public void requestLocation(String name, LocationCallback callback) {
        if (!locationEnabled) {
            callback.report(ERROR_LOCATION_DISABLED, "location is disabled");
            return;
        }
        systemLocator.locate(name, callback);
    }

    /** One fix from the current third-party kernel. */
    public void requestLocationFor(String name, LocationCallback callback) {
        if (!locationEnabled) {
            callback.report(ERROR_LOCATION_DISABLED, "location is disabled");
            return;
        }
        locatorProxy.locate(name, callback);
    }

    /** The newest valid fix of either locator, or null. */
    public LocationInfo getLastLocation() {
        if (!locationEnabled) {
            return null;
        }
        LocationInfo system = systemLocator.getLastKnownLocation();
        LocationInfo thirdParty = locatorProxy.getLastKnownLocation();
        if (!LocationValidator.isValid(system)) {
            return LocationValidator.isValid(thirdParty) ? thirdParty : null;
        }
        if (!LocationValidator.isValid(thirdParty)) {
            return system;
        }
        return thirdParty.locationTime > system.locationTime ? thirdParty : system;
    }

    public String getCurrentThirdPartyService() {
        return locatorProxy.currentLocatorName();
    }

    public Set<String> getAvailableThirdPartyServices() {
        return locatorProxy.getLocatorNames();
    }

    public boolean switchThirdPartyService(String name) {
        return locatorProxy.switchLocator(name);
    }

    /** Fine or coarse location is granted. */
    public boolean isAuthorizationEnabled() {
        return context != null && PermissionUtils.hasLocationPermission(context);
    }

    /** Fine location is granted. */
    public boolean hasPermission() {
        return context != null && PermissionUtils.hasFineLocationPermission(context);
    }

    /** The device's location setting is on. */
    public boolean isServiceEnabled(Context context) {
        android.location.LocationManager manager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /** Opens the system's location settings so the user can turn location on; false when it can't be opened. */
    public boolean startService() {
        if (context == null) {
            return false;
        }
        try {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            LocationLog.warn("can't open the location settings, e=" + e);
            return false;
        }
    }

    public void setLocationEnabled(boolean enabled) {
        this.locationEnabled = enabled;
    }
}
