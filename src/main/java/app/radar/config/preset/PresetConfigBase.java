/*
 * Empty RadarConfigModel subclass grouping the built-in preset configurations under one type.
 */
package app.radar.config.preset;

import com.wellara.luban.radar.config.model.RadarConfigModel;

public class PresetConfigBase extends RadarConfigModel {
}
