/*
 * Payload of the sendPhoneCode response; @SerializedName makes Gson map the JSON key request_id to
 * requestId.
 */
package com.obronix.common.verificationlib.core.net.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

@Keep
public class RspPhoneCodeEntity implements ProguardKeep{

  @SerializedName("request_id")
  public String requestId;
}
