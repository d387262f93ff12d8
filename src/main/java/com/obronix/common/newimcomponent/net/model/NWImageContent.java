/*
 * Image message payload that adds width, height, a thumbnail string and an extend string.
 */
package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

@Keep
public class NWImageContent extends BaseMessageContent {
    public int width;
    public int height;
    public String thumbnail;
    public String extend;
}
