package com.obronix.common.newimcomponent.api.flutter;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import java.util.Map;

/**
 * Content of the message types Flutter registers: the content object as Flutter sent it, kept as a
 * map under real_data_content_only_for_flutter (see ImFlutterDataUtils).
 */
@Keep
public class NwFlutterContentWrapper extends BaseMessageContent {
    @SerializedName("real_data_content_only_for_flutter")
    public Map realDataContent;
}
