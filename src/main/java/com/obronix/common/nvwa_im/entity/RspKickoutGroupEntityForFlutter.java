/*
 * Fixes the kick-out response's type parameter to a raw Map, giving a concrete non-generic type.
 */
package com.obronix.common.nvwa_im.entity;

import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;

import java.util.Map;

public class RspKickoutGroupEntityForFlutter extends NWRspKickoutGroupEntity<Map> {
}
