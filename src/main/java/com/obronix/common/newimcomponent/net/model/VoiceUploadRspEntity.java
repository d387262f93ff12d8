/*
 * Response model carrying a single url string.
 */
package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

@Keep
public class VoiceUploadRspEntity {
    public String url;
}
