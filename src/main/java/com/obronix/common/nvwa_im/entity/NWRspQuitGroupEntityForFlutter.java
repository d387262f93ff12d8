/*
 * Fixes the quit-group response's type parameter to a raw Map, giving a concrete type.
 */
package com.obronix.common.nvwa_im.entity;

import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;

import java.util.Map;

public class NWRspQuitGroupEntityForFlutter extends NWRspQuitGroupEntity<Map> {
}
