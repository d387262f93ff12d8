package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

/**
 * The remind_info object of a conversation. It carries nothing the SDK reads; clearing unread
 * removes it from the stored conversation.
 */
@Keep
public class NWRemindInfoEntity {
}
