/*
 * Tracking record declared through the Track annotation with event id third_login, basic log type
 * and important priority. It implements ProguardKeep and holds four public fields describing one
 * login step.
 */
package com.obronix.common.nvwawechat.trackdata;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

@Track(md_eid = "third_login",
        md_etype = LogType.Basic,
        md_priority = TrackerPriority.Important)
public class WechatLoginTrackData implements ProguardKeep {

    public String third_type;// 第三方平台名称
    public String login_step;// 登录操作步骤标记
    public long step_duration;// 步骤耗时
    public int error_code;// 步骤错误码
}
