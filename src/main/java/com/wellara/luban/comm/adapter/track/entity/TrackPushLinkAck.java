/*
 * Kept payload holding a push uid and task id, both initially null.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

@Keep
public class TrackPushLinkAck {

    public String uid;
    public String taskid;
}
