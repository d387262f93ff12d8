/*
 * Concrete NWConversationEntity subclass that fixes its two type arguments to JsonElement and raw
 * Map, with no added members.
 */
package com.obronix.common.nvwa_im.entity;

import com.google.gson.JsonElement;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

import java.util.Map;

public class NWConversationItemEntityForFlutter extends NWConversationEntity<JsonElement, Map> {
}
