package com.obronix.common.nvwa_im.entity;

import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;

import java.util.Map;

/**
 * Fixes both generic parameters to a raw Map, giving a concrete non-generic type.
 */
public class NWRspGroupMemberListEntityForFlutter extends NWRspGroupMemberListEntity<Map, Map> {
}
