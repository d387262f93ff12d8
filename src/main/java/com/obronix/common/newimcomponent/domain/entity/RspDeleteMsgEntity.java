package com.obronix.common.newimcomponent.domain.entity;

import com.quavatro.ingkee.base.utils.ProguardKeep;

/**
 * Has no fields, so a delete reply carries nothing to read.
 */
public class RspDeleteMsgEntity implements ProguardKeep{
}
