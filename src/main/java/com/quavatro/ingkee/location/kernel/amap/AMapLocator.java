/*
 * Adapts the AMap location client to the Locator contract, getting one fix per round of requests.
 * start builds one client set up for a single fix with address. locate queues each caller's
 * callback under its listener name and starts a fix only when no other request is waiting.
 * onLocationChanged stops the client, turns the result into a LocationInfo, and gives it (or an
 * error code and message) to every queued callback at once. The callbacks map, locked on itself,
 * is the state shared by calling threads and the AMap callback.
 */
package com.quavatro.ingkee.location.kernel.amap;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import app.location.callback.LocationCallback;
import app.location.locator.Locator;
import app.location.log.LocationLog;
import app.location.model.LocationInfo;
import app.location.options.LocatorOptions;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The "amap" kernel: one AMap single-shot location per request. Requests that arrive while one runs
 * wait for its result, as in SystemLocator.
 */
public class AMapLocator implements Locator, AMapLocationListener {
    /**
     * Stays null until start builds a client; isInitialized and locate both depend on that.
     */
    public AMapLocationClient client;
    /**
     * Keyed by listener name, so a second request under the same name replaces the first one's
     * callback and only the newer one is answered.
     */
    public final ConcurrentHashMap<String, LocationCallback> callbacks = new ConcurrentHashMap<>();
    public volatile LocationInfo lastLocation;

    @Override
    public void start(Context context, LocatorOptions locatorOptions) {
        // Once a client exists, later calls are ignored, so options passed to them have no effect.
        if (isInitialized()) {
            return;
        }
        if (locatorOptions != null && !TextUtils.isEmpty(locatorOptions.apiKey)) {
            AMapLocationClient.setApiKey(locatorOptions.apiKey);
        }
        // With once-location set, each startLocation yields a single fix, so every round of
        // requests needs its own start.
        AMapLocationClientOption option = new AMapLocationClientOption().setOnceLocation(true).setNeedAddress(true);
        if (locatorOptions != null) {
            option.setHttpTimeOut(locatorOptions.singleUpdateTimeout);
        }
        try {
            // If construction throws, client stays null and locate answers code 9.
            AMapLocationClient amap = new AMapLocationClient(context);
            amap.setLocationOption(option);
            amap.setLocationListener(this);
            client = amap;
        } catch (Exception e) {
            LocationLog.warn("AMapLocator can't create the AMap client, e=" + e);
        }
    }

    @Override
    public void locate(String listenerName, LocationCallback callback) {
        AMapLocationClient amap = client;
        if (amap == null) {
            callback.report(9, String.format("%s must init first!", "AMapLocator"));
            return;
        }
        boolean busy;
        // Checking for emptiness and adding under one lock means only the caller that finds the
        // map empty starts a fix; e.g. A arrives to an empty map and starts, then B arrives while
        // A waits and only queues.
        synchronized (callbacks) {
            busy = !callbacks.isEmpty();
            callbacks.put(listenerName, callback);
        }
        if (!busy) {
            amap.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        client.stopLocation();
        LocationInfo info = null;
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            info = new LocationInfo();
            info.locationSource = getName();
            info.latitude = String.valueOf(location.getLatitude());
            info.longitude = String.valueOf(location.getLongitude());
            // A fix time of 0 is replaced by the current time.
            info.locationTime = location.getTime() == 0 ? System.currentTimeMillis() : location.getTime();
            info.country = location.getCountry();
            info.originCountry = location.getCountry();
            info.province = location.getProvince();
            info.city = location.getCity();
            info.district = location.getDistrict();
            info.cityCode = location.getCityCode();
            info.adCode = location.getAdCode();
            info.street = location.getStreet();
            lastLocation = info;
        }
        // A missing permission answers with the same code as the system locator.
        int code = location == null ? 10 : location.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION ? -20200 : location.getErrorCode();
        String tips = location == null ? "AMap returned null" : location.getErrorInfo();
        ArrayList<LocationCallback> pending;
        // The snapshot and clear happen under the same lock as locate, so a request arriving after
        // this finds an empty map and starts a new fix instead of being left waiting.
        synchronized (callbacks) {
            pending = new ArrayList<>(callbacks.values());
            callbacks.clear();
        }
        for (LocationCallback callback : pending) {
            if (callback == null) {
                continue;
            }
            if (info != null) {
                callback.onLocated(info);
            } else {
                callback.report(code, tips);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return client != null;
    }

    @Override
    public String getName() {
        return "amap";
    }

    @Override
    public LocationInfo getLastKnownLocation() {
        // Null until the first successful fix.
        return lastLocation;
    }
}
