package com.obronix.common.user.trackData;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

/**
 * Tracking of one SDK init: its duration in ms and, on failure, the error; all as text.
 */
@Track(md_eid = "user_sdk_init", md_etype = LogType.Quality)
public class UserSdkInitTrackData implements ProguardKeep {
    public String duration;
    public String err_code;
    public String err_msg;
    public String trace_id;
}
