package com.obronix.common.newimcomponent.domain.entity;

import androidx.annotation.Keep;

/**
 * Result type of the conversation list requests; the conversation jobs (ConversationManager) read
 * its fields.
 */
@Keep
public class RspConversationListEntity {
}
