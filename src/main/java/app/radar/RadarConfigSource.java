/*
 * Marker type that lets a radar host provider serve as the config source.
 */
package app.radar;

import radar.config.host.RadarHostProvider;

public interface RadarConfigSource extends RadarHostProvider {
}
