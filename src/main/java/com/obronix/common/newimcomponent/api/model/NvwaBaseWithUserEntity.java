/*
 * Adds nothing to NvwaBaseEntity; the message and conversation models extend it.
 */
package com.obronix.common.newimcomponent.api.model;

public class NvwaBaseWithUserEntity<ExtraType> extends NvwaBaseEntity<ExtraType> {
}
