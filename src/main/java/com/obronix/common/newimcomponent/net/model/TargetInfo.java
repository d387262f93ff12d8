package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

/**
 * One element of the conversation property query's target_infos: a conversation's target and type.
 */
@Keep
public class TargetInfo {
    public long target_id;
    public int conversation_type;
}
