/*
 * Request parameter holder whose ik_im_version defaults to a fixed string, plus an untyped extra
 * object.
 */
package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

@Keep
public class NvwaIMParamEntity {
    public String ik_im_version = "0.0.79";
    public Object extra;
}
