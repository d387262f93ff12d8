/*
 * Voice message payload that adds an extend string and a double duration to the content.
 */
package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

@Keep
public class NWVoiceContent extends BaseMessageContent {
    public String extend;
    public double duration;
}
