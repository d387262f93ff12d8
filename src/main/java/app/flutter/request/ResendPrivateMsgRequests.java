/*
 * Rebuilds a chat message entity for a one-to-one resend from a Flutter method call. The
 * msg_entity map is copied field by field into an NWChatMessageEntityForFlutter, and the converter
 * registered for its content type writes in the content. The sender and receiver maps each supply
 * uid, nick and portrait. Everything goes to an NWResendPrivateMsgRequest.Builder, and the
 * builder's result is returned.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import app.flutter.content.ContentConverterFactory;
import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class ResendPrivateMsgRequests {
    public static NWResendPrivateMsgRequest buildRequest(MethodCall call) {
        Object extra = call.argument("extra");
        Map sender = call.argument("sender");
        Map msg_entity = call.argument("msg_entity");
        Map receiver = call.argument("receiver");
        // The receiver map is read first, then sender, then msg_entity. A missing map throws
        // NullPointerException before any entity is created.
        long r_uid = NumberConverter.toLong(receiver.get("uid"));
        String r_nick = (String) receiver.get("nick");
        String r_portrait = (String) receiver.get("portrait");

        long s_uid = NumberConverter.toLong(sender.get("uid"));
        String s_nick = (String) sender.get("nick");
        String s_portrait = (String) sender.get("portrait");

        // type is unboxed with an int cast, so it must arrive as an Integer. It both sets
        // contentType and selects the content converter further down.
        int contentType = (int) msg_entity.get("type");
        NWChatMessageEntityForFlutter messageEntity = new NWChatMessageEntityForFlutter();
        messageEntity.messageId = NumberConverter.toLong(msg_entity.get("msg_id"));
        messageEntity.conversationType = (int) msg_entity.get("conversation_type");
        messageEntity.targetId = NumberConverter.toLong(msg_entity.get("target_id"));
        messageEntity.ownerId = NumberConverter.toLong(msg_entity.get("owner_id"));
        messageEntity.isSender = (boolean) msg_entity.get("is_sender");
        messageEntity.status = (int) msg_entity.get("status");
        messageEntity.contentType = contentType;
        messageEntity.createTime = NumberConverter.toLong(msg_entity.get("create_time"));
        messageEntity.updateTime = NumberConverter.toLong(msg_entity.get("update_time"));
        messageEntity.versionId = NumberConverter.toLong(msg_entity.get("version_id"));
        messageEntity.sequenceId = NumberConverter.toLong(msg_entity.get("seq_id"));
        messageEntity.isLocal = (boolean) msg_entity.get("isLocal");

        //写入内容
        Map msgContent = (Map) msg_entity.get("content");
        // The converter is looked up by contentType and is handed the entity only after its scalar
        // fields are filled.
        ContentConverterFactory.getInstance().getConverter(contentType).convert(messageEntity, msgContent);

        messageEntity.userInfo = (Map) msg_entity.get("user_info");

        NWResendPrivateMsgRequest.Builder builder = new NWResendPrivateMsgRequest.Builder();
        builder.extra(extra);
        builder.msgEntity(messageEntity);
        builder.receiverInfo(r_uid, r_nick, r_portrait);
        builder.senderInfo(s_uid, s_nick, s_portrait);
        return builder.build();
    }
}
