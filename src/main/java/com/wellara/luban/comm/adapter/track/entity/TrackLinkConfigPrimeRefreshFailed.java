/*
 * Quality event for a failed config refresh. It is described by the @Track annotation instead of
 * TrackLinkCaEntity, so TrackLinkCaSender and its filter never see it. status_code and error_code
 * start at -1, while failed_code starts at 0.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

@Keep
@Track(isRealTime = false,
        md_eid = "link_config_prime_refresh_failed",
        md_etype = LogType.Quality
)
public class TrackLinkConfigPrimeRefreshFailed {

    /**
     * http状态码
     */
    public int status_code = -1;

    /**
     * error错误码
     */
    public int error_code = -1;

    /**
     * 拉取失败的错误码
     */
    public int failed_code;

    /**
     * 拉取失败的原因
     */
    public String failed_cause = "";
}
