/*
 * Contract for receiving the loaded radar configs, together with flags for a default config and a
 * modified one.
 */
package radar.config.callback;

import com.wellara.luban.radar.config.model.RadarConfigModel;

/**
 * 雷达配置变更回调
 */
public interface RadarConfigCallback {
    void onConfigLoaded(boolean isDefault, boolean modified, RadarConfigModel[] radarConfigModels);
}
