/*
 * Checks LocationInfo instances. isValid rejects null, the untouched "200"/"200" default, blank or
 * non-numeric coordinates, and out-of-range values; isFresh compares locationTime with the current
 * time.
 */
package app.location.validate;

import android.text.TextUtils;

import app.location.model.LocationInfo;

public class LocationValidator {

    public static boolean isValid(LocationInfo location) {
        if (location == null) return false;
        if (location.longitude.equals("200") && location.latitude.equals("200")) {
            return false;
        }

        // A latitude of "91" fails the range test, while "abc" throws NumberFormatException, which
        // is swallowed and falls through to false.
        if (!TextUtils.isEmpty(location.latitude)
                && !TextUtils.isEmpty(location.longitude)) {
            try {
                double lng = Double.parseDouble(location.longitude);
                double lat = Double.parseDouble(location.latitude);
                if (Math.abs(lng) > 180) {
                    return false;
                }
                if (Math.abs(lat) > 90) {
                    return false;
                }

                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }


    /**
     * True when locationTime is at most effectiveTime ms old: with effectiveTime 60000 and a fix
     * taken 30000 ms ago the result is true. A non-positive window throws instead.
     */
    public static boolean isFresh(LocationInfo location, long effectiveTime) {
        if (effectiveTime <= 0) {
            throw new IllegalArgumentException("effectiveTime must > 0");
        }
        long time = location.locationTime;
        return (System.currentTimeMillis() - time) <= effectiveTime;
    }

}
