package com.wellara.luban.radar.config.model;

import androidx.annotation.Keep;

/**
 * The radar config endpoint's answer: dm_error 0 with the config as data, or an error.
 */
@Keep
public class RadarConfigResponse {
    public int dm_error;
    public String error_msg;
    public RadarConfigModel data;

    public boolean isSuccess() {
        return dm_error == 0;
    }
}
