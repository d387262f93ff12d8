/*
 * Holds the content string inherited by the at, image and voice payload models.
 */
package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

@Keep
public class BaseMessageContent {
    public String content;
}
