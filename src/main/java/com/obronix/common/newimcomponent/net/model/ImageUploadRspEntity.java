package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

/**
 * Holds only the url of the uploaded file, which stays null until it is assigned.
 */
@Keep
public class ImageUploadRspEntity {
    public String url;
}
