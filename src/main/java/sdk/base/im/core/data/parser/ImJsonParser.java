package sdk.base.im.core.data.parser;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.im.conversation.MessageTypeRegistry;
import app.im.util.SubtypeJsonAdapter;

import java.util.Map;

/**
 * Reads IM entities whose content class depends on a type field of the entity: the message or
 * conversation names its content type ("type", "last_msg_type") and the content object is read as
 * the class MessageTypeRegistry holds for it, BaseMessageContent for an unregistered type.
 */
public class ImJsonParser {
    private static final ImJsonParser PARSER = new ImJsonParser();

    public static ImJsonParser getParser() {
        return PARSER;
    }

    /**
     * An adapter per call, because the adapter keeps the type name read from the entity while it
     * reads the content, and the registry can change between calls.
     */
    public <T> T parse(String json, Class<T> entityType, Class<T> entityClass, String typeField) {
        SubtypeJsonAdapter.Builder<BaseMessageContent> builder = new SubtypeJsonAdapter.Builder<BaseMessageContent>()
                .withBaseClass(BaseMessageContent.class)
                .withBaseType(entityType)
                .withTypeField(typeField)
                // The content's own fields (NWAtContent has a "type") must not pick its class.
                .withUseDefaultType(true)
                .withDefaultSubtype("default_type", BaseMessageContent.class, null);
        for (Map.Entry<Integer, Class<? extends BaseMessageContent>> entry : MessageTypeRegistry.getInstance().getTypeMap().entrySet()) {
            builder.withSubtype(String.valueOf(entry.getKey()), entry.getValue());
        }
        return builder.build().fromJson2(json, entityClass);
    }

    /**
     * A user whose typeField names no registered type is read as defaultClass.
     */
    public <U> U parseUserInfo(String json, Class<U> userType, Class<U> defaultClass, String typeField) {
        return new SubtypeJsonAdapter.Builder<U>()
                .withBaseClass(userType)
                .withTypeField(typeField)
                .withDefaultSubtype("default_type", defaultClass, null)
                .build()
                .fromJson2(json, userType);
    }
}
