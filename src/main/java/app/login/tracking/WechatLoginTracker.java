/*
 * Sends one track record per step of a login flow tagged "weixin": trackStart, then
 * trackAuthorize, then trackLogin. Each record holds the step name, an error code and
 * step_duration, the milliseconds since the previous step, read from the static startTime that
 * every call resets to now.
 */
package app.login.tracking;

import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.nvwawechat.trackdata.WechatLoginTrackData;

/**
 * 微信登录 trackdata 上报类
 */
public class WechatLoginTracker {

    /**
     * Zero until trackStart runs, so an authorize or login call made first reports the full
     * current epoch milliseconds as its duration.
     */
    public static long startTime = 0;

    public static void trackStart() {
        startTime = System.currentTimeMillis();

        WechatLoginTrackData wechatLoginTrackData = new WechatLoginTrackData();
        wechatLoginTrackData.third_type = "weixin";
        wechatLoginTrackData.login_step = "start";
        wechatLoginTrackData.step_duration = 0;
        wechatLoginTrackData.error_code = 0;
        Trackers.getInstance().sendTrackData(wechatLoginTrackData);
    }

    public static void trackAuthorize(int errCode) {
        long now = System.currentTimeMillis();
        // E.g. start at 1000 ms and authorize at 3500 ms gives step_duration 2500; startTime then
        // becomes 3500, so login at 4000 reports 500.
        long duration = now - startTime;

        WechatLoginTrackData wechatLoginTrackData = new WechatLoginTrackData();
        wechatLoginTrackData.third_type = "weixin";
        wechatLoginTrackData.login_step = "authorize";
        wechatLoginTrackData.step_duration = duration;
        wechatLoginTrackData.error_code = errCode;

        Trackers.getInstance().sendTrackData(wechatLoginTrackData);
        startTime = now;
    }

    public static void trackLogin(int errCode) {
        long now = System.currentTimeMillis();
        long duration = now - startTime;

        WechatLoginTrackData wechatLoginTrackData = new WechatLoginTrackData();
        wechatLoginTrackData.third_type = "weixin";
        wechatLoginTrackData.login_step = "login";
        wechatLoginTrackData.step_duration = duration;
        wechatLoginTrackData.error_code = errCode;

        Trackers.getInstance().sendTrackData(wechatLoginTrackData);
        startTime = now;
    }
}
