package com.obronix.common.user.trackData;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

/**
 * Tracking of one email login-code request: its duration in ms and, on failure, the error; all as text.
 */
@Track(md_eid = "user_sdk_login_get_email_code", md_etype = LogType.Quality)
public class UserSdkLoginGetEmailCodeTrackData implements ProguardKeep {
    public String duration;
    public String err_code;
    public String err_msg;
    public String trace_id;
}
