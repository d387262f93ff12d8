// Stand-in for the AMap location SDK (com.amap.api:location), whose real client ships only ARM native code and locates
// through AMap's servers. This one locates from the device: the Android LocationManager's newest GPS or network fix,
// its address from the Android Geocoder, the result delivered on the main thread, with AMap's error codes.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

public class AMapLocationClient {
    private static volatile String apiKey;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Context参数不能为null");
        }
        this.context = context.getApplicationContext();
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Each call posts one lookup and delivers one result, whatever the option says. The AMap
        // SDK, by default, keeps locating and reporting at an interval until stopLocation.
        handler.post(() -> {
            AMapLocation location = locate();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    private AMapLocation locate() {
        if (TextUtils.isEmpty(apiKey)) {
            return error(AMapLocation.ERROR_CODE_FAILURE_AUTH, "key鉴权失败");
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location candidate = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
            if (candidate != null && (fix == null || candidate.getTime() > fix.getTime())) {
                fix = candidate;
            }
        }
        if (fix == null) {
            return error(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "定位失败，没有可用的定位结果");
        }
        // Only the Geocoder supplies the address here, so cityCode and adCode stay empty, unlike
        // AMap, whose results carry both.
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.country = nonNull(address.getCountryName());
                    location.province = nonNull(address.getAdminArea());
                    location.city = nonNull(address.getLocality());
                    location.district = nonNull(address.getSubLocality());
                    location.street = nonNull(address.getThoroughfare());
                }
            } catch (Exception e) {
                // The fix stands without its address.
            }
        }
        return location;
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.errorCode = code;
        location.errorInfo = info;
        return location;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
