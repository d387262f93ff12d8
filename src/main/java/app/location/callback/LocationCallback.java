/*
 * Delivers either a location fix through onLocated or an error code plus tips message through
 * report.
 */
package app.location.callback;

import app.location.model.LocationInfo;

public interface LocationCallback {
    void onLocated(LocationInfo locationInfo);

    void report(int errorCode, String tips);
}
