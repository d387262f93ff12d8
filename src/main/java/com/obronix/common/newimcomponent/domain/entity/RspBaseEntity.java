/*
 * An empty response type, used for replies that are not read for any fields.
 */
package com.obronix.common.newimcomponent.domain.entity;

import androidx.annotation.Keep;

@Keep
public class RspBaseEntity {
}
