/*
 * Looks up the radar config fetch URL by key from the ServiceInfoManager2 singleton.
 */
package app.radar;

import app.serviceinfo.ServiceInfoManager2;

public final class RadarConfigUrls {

    public static String getConfigUrl(RadarConfigSource source) {
        return ServiceInfoManager2.getInstance().getString("LUBAN_RADAR_CONFIG_GET");
    }
}
