/*
 * LocationInfo subclass with a poiName, built from an Android Location. fromLocation copies
 * coordinates and time, then fills region, street and POI text from a Geocoder reverse lookup.
 * copyOf rebuilds one from any LocationInfo so every listener gets a SystemLocation.
 */
package app.location.locator.system;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import app.location.log.LocationLog;
import app.location.model.LocationInfo;

import java.util.List;

public class SystemLocation extends LocationInfo {
    /**
     * Stays empty when geocoding finds nothing or fails, and when copyOf's source is not a
     * SystemLocation.
     */
    public String poiName = "";

    public static SystemLocation fromLocation(Context context, Location location) {
        SystemLocation systemLocation = new SystemLocation();
        systemLocation.latitude = String.valueOf(location.getLatitude());
        systemLocation.longitude = String.valueOf(location.getLongitude());
        systemLocation.locationTime = location.getTime();
        // A fix without a timestamp (0) is stamped with the current wall-clock time instead.
        if (systemLocation.locationTime == 0) {
            systemLocation.locationTime = System.currentTimeMillis();
        }
        // Any geocoding exception is logged and swallowed; the result still carries coordinates
        // and time, and the text fields keep their defaults.
        try {
            // Synchronous Geocoder lookup asking for at most one address.
            List<Address> fromLocation = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (fromLocation != null && fromLocation.size() > 0) {
                Address address = fromLocation.get(0);
                if (address != null) {
                    // A region string needs both admin area and locality; if either is empty,
                    // country is set to "".
                    boolean hasRegion = (TextUtils.isEmpty(address.getAdminArea()) || TextUtils.isEmpty(address.getLocality())) ? false : true;
                    // Falls back to the device locale's country when the address has no country
                    // code.
                    String countryCode = address.getCountryCode() == null ? context.getResources().getConfiguration().locale.getCountry() : address.getCountryCode();
                    // Example: code "FR", admin area "Île-de-France", locality "Paris" give
                    // "FR,Île-de-France,Paris".
                    systemLocation.country = hasRegion ? countryCode + "," + address.getAdminArea() + "," + address.getLocality() : "";
                    systemLocation.originCountry = nullToEmpty(address.getCountryName());
                    systemLocation.province = nullToEmpty(address.getAdminArea());
                    systemLocation.city = nullToEmpty(address.getLocality());
                    systemLocation.street = nullToEmpty(address.getThoroughfare());
                    systemLocation.poiName = nullToEmpty(address.getFeatureName());
                }
            }
        } catch (Exception e) {
            LocationLog.info("无法从系统获取逆地理信息, e=" + e);
        }
        return systemLocation;
    }

    /**
     * Copies the shared LocationInfo fields one by one; poiName is taken only from a
     * SystemLocation source, otherwise it stays "".
     */
    public static SystemLocation copyOf(LocationInfo locationInfo) {
        SystemLocation systemLocation = new SystemLocation();
        systemLocation.locationSource = locationInfo.locationSource;
        systemLocation.latitude = locationInfo.latitude;
        systemLocation.longitude = locationInfo.longitude;
        systemLocation.province = locationInfo.province;
        systemLocation.locationTime = locationInfo.locationTime;
        systemLocation.country = locationInfo.country;
        systemLocation.city = locationInfo.city;
        systemLocation.cityCode = locationInfo.cityCode;
        systemLocation.adCode = locationInfo.adCode;
        systemLocation.originCountry = locationInfo.originCountry;
        systemLocation.district = locationInfo.district;
        systemLocation.street = locationInfo.street;
        if (locationInfo instanceof SystemLocation) {
            systemLocation.poiName = ((SystemLocation) locationInfo).poiName;
        }
        return systemLocation;
    }

    @Override
    public String toString() {
        return "IKSystemLocation{poiName='" + this.poiName + "', locationSource='" + this.locationSource + "', city='" + this.city + "', province='" + this.province + "', latitude='" + this.latitude + "', longitude='" + this.longitude + "', cityCode='" + this.cityCode + "', adCode='" + this.adCode + "', country='" + this.country + "', originCountry='" + this.originCountry + "', district='" + this.district + "', street='" + this.street + "', locationTime=" + this.locationTime + '}';
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
