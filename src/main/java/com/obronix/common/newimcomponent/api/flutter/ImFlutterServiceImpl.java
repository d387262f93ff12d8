/*
 * Backs NvwaImFlutterService by registering a message type with MessageTypeRegistry, mapping that
 * type to NwFlutterContentWrapper.
 */
package com.obronix.common.newimcomponent.api.flutter;

import app.im.conversation.MessageTypeRegistry;
import app.im.nvwa.NvwaImServiceImpl;

public class ImFlutterServiceImpl extends NvwaImServiceImpl implements NvwaImFlutterService {

    @Override
    public void registerFlutterContentType(int messageType) {
        MessageTypeRegistry.getInstance().register(messageType,
                NwFlutterContentWrapper.class);
    }

}
