package com.obronix.common.newimcomponent.net.model;

import androidx.annotation.Keep;

/**
 * One element of the conversation property query's target_infos; the conversation jobs fill it.
 */
@Keep
public class TargetInfo {
}
