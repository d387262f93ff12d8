/*
 * Rebuilds a chat message entity from the nested maps of a Flutter method call for a group resend
 * request. The msg_entity map is copied field by field into an NWChatMessageEntityForFlutter, and
 * a converter chosen by content type fills in its content. The sender_info map becomes an
 * NWImSimpleUserEntity. Both objects and the opaque extra value are then set on an instance of
 * this class, which extends NWResendGroupMsgRequest.
 */
package app.flutter.request;

import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import app.flutter.content.ContentConverterFactory;
import app.util.NumberConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class ResendGroupMsgRequests extends NWResendGroupMsgRequest<NWChatMessageEntityForFlutter> {
    public static ResendGroupMsgRequests buildRequest(MethodCall call) {
        Object extra = call.argument("extra");
        Map sender_info = call.argument("sender_info");
        Map msg_entity = call.argument("msg_entity");
        // sender_info must be present: a null map throws NullPointerException at this lookup.
        long sender_uid = NumberConverter.toLong(sender_info.get("uid"));
        String sender_nick = (String) sender_info.get("nick");
        String sender_portrait = (String) sender_info.get("portrait");

        // The int cast unboxes an Integer, so type, conversation_type and status must arrive as
        // Integer values; a Long or a null there throws.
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
        // This key is camelCase isLocal, unlike the snake_case keys above, and must match the Dart
        // map exactly.
        messageEntity.isLocal = (boolean) msg_entity.get("isLocal");

        //写入内容
        Map msgContent = (Map) msg_entity.get("content");
        // Runs after contentType and the scalar fields are set. The converter picked by
        // contentType receives the partly filled entity together with the raw content map.
        ContentConverterFactory.getInstance().getConverter(contentType).convert(messageEntity, msgContent);

        messageEntity.userInfo = (Map) msg_entity.get("user_info");


        NWImSimpleUserEntity senderUser = new NWImSimpleUserEntity();
        senderUser.uid = sender_uid;
        senderUser.portrait = sender_portrait;
        senderUser.nick = sender_nick;

        ResendGroupMsgRequests request = new ResendGroupMsgRequests();
        request.extra = extra;
        request.msgEntity = messageEntity;
        request.senderInfo = senderUser;

        return request;
    }
}
