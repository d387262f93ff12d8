/*
 * Empty response entity whose only content is the ProguardKeep marker interface.
 */
package com.obronix.common.newimcomponent.domain.entity;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class RspDeleteMsgEntity implements ProguardKeep{
}
