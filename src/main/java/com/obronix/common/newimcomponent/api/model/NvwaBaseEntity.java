/*
 * Root of the entity models; holds one generically typed extra field.
 */
package com.obronix.common.newimcomponent.api.model;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class NvwaBaseEntity<ExtraType> implements ProguardKeep {

    /**
     * 附加字段
     */
    public ExtraType extra;

}
