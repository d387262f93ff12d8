/*
 * Holds a validate_token and black_box string pair in kept public fields.
 */
package com.obronix.common.user.entities;

import androidx.annotation.Keep;

@Keep
public class SliderCheckInfo {

    public String validate_token;

    public String black_box;
}
