/*
 * Eagerly created singleton that checks the inherited hasInt flag before it forwards Flutter
 * message-type registration to proxFlutterImService.
 */
package com.obronix.common.newimcomponent.api.flutter;

import im.sdk.facade.ImSdkManager;
import im.sdk.facade.util.ImPreconditions;

public final class NwFlutterImSdk extends ImSdkManager {

    public static final NwFlutterImSdk sInstance = new NwFlutterImSdk();

    public static NwFlutterImSdk getInstance() {
        return sInstance;
    }

    /**
     * 注册flutter自定义的消息类型
     */
    public void registerFlutterContentType(int messageType) {
        // The state check runs first, so no type reaches the service while hasInt is false.
        ImPreconditions.checkState(hasInt, "\u8bf7\u521d\u59cb\u5316ImSdk");
        proxFlutterImService.registerFlutterContentType(messageType);
    }

}
