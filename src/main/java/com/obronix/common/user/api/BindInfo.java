/*
 * Serializable record of one binding: a plat string, a uid and a unionid.
 */
package com.obronix.common.user.api;

import java.io.Serializable;

public class BindInfo implements Serializable {
    public String plat;
    public long uid;
    public String unionid;
}
