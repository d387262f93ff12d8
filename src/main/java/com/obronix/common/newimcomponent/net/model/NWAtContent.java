/*
 * Extends the base message content with an int type and a list of user info entities.
 */
package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;

import java.util.List;

@Keep
public class NWAtContent extends BaseMessageContent {
    public int type;
    public List<NWImBaseUserInfoEntity> users;
}
