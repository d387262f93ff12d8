/*
 * Keeps one process-wide map from integer message type codes to the BaseMessageContent subclass
 * used for each type. The map is filled with defaults on first access through the lazy holder;
 * register can add or replace entries later, and lookup reads them.
 */
package app.im.conversation;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;

import java.util.HashMap;
import java.util.Map;

public class MessageTypeRegistry {
    private Map<Integer, Class<? extends BaseMessageContent>> typeMap = new HashMap<>();

    /**
     * Codes 2, 3 and 35 get their own content classes, while 1 and 30 to 34 all map to
     * BaseMessageContent.
     */
    private MessageTypeRegistry() {
        register(2, NWImageContent.class);
        register(1, BaseMessageContent.class);
        register(30, BaseMessageContent.class);
        register(31, BaseMessageContent.class);
        register(32, BaseMessageContent.class);
        register(34, BaseMessageContent.class);
        register(33, BaseMessageContent.class);
        register(3, NWVoiceContent.class);
        register(35, NWAtContent.class);
    }

    private static class InstanceHolder {
        static final MessageTypeRegistry instance = new MessageTypeRegistry();
        public static MessageTypeRegistry get() {
            return instance;
        }
    }

    public static MessageTypeRegistry getInstance() {
        return InstanceHolder.get();
    }

    public <T extends BaseMessageContent> void register(int type, Class<T> clazz) {
        typeMap.put(type, clazz);
    }

    /**
     * Returns null for any code that was never registered.
     */
    public Class<? extends BaseMessageContent> lookup(int type) {
        return typeMap.get(type);
    }

    /**
     * Returns the live map itself, so changes made through it affect later lookups.
     */
    public Map<Integer, Class<? extends BaseMessageContent>> getTypeMap() {
        return typeMap;
    }
}
