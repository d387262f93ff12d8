/*
 * Contract that each vendor push channel implements: start the SDK, bind or unbind a user id, and
 * bind the device by token.
 */
package com.wellara.luban.comm.protocol;

import android.content.Context;

public interface VendorPushPlugin {
    String name();
    void register(Context context, long uid);
    void init(Context context);
    void unRegister(Context context, long uid);
    void registerByDeviceId(Context context);
}
