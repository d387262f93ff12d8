/*
 * Kept payload with push uid, task id, status and cause, all initially null.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

@Keep
public class TrackPushLinkSyn {

    public String uid;
    public String taskid;
    public String stat;
    public String cause;
}
