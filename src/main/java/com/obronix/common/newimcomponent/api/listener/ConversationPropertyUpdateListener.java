/*
 * Callback that receives a batch of conversation entities, of any NWConversationEntity subtype,
 * whose properties were updated.
 */
package com.obronix.common.newimcomponent.api.listener;

import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

import java.util.List;

public interface ConversationPropertyUpdateListener<T extends NWConversationEntity<?, ?>> {

    void onPropertyUpdate(List<T> updateConversationEntities);

}
