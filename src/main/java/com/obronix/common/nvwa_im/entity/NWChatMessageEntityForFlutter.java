/*
 * Concrete NWChatMessageEntity subclass with its type argument fixed to raw Map, adding no
 * members.
 */
package com.obronix.common.nvwa_im.entity;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

import java.util.Map;

public class NWChatMessageEntityForFlutter extends NWChatMessageEntity<Map> {
}
