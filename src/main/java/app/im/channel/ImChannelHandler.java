/*
 * Bridges Flutter method calls to the NwFlutterImSdk singleton for sending, resending, inserting,
 * deleting, recalling and listing chat messages, and for watching new messages and message status.
 * registerHandlers binds each method name to a handler, so it must run before Flutter calls
 * arrive. The query, delete and recall handlers answer the Result from an SDK listener. The send,
 * resend, insert and listener-registration handlers answer at once and push later outcomes with
 * invokeMethod, and the send and insert pushes carry the caller's message_tag. Pushed messages and
 * statuses are first converted to Maps by UserJsonHelper.toMapAsync.
 */
package app.im.channel;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.OnDeleteMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnMsgStatusListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWRecallMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendTextAtMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import app.FlutterEventSender;
import app.flutter.request.ChatMessageRequests;
import app.flutter.request.DeleteMessageRequests;
import app.flutter.request.InsertMessageRequests;
import app.flutter.request.RecallMessageRequests;
import app.flutter.request.ResendGroupMsgRequests;
import app.flutter.request.ResendPrivateMsgRequests;
import app.flutter.request.SendTextAtMsgRequests;
import app.flutter.request.SendGroupCustomMsgRequests;
import app.flutter.request.SendGroupImageMsgRequests;
import app.flutter.request.SendGroupTextMsgRequests;
import app.flutter.request.SendGroupVoiceMsgRequests;
import app.flutter.request.SendPrivateCustomMsgRequests;
import app.flutter.request.SendPrivateImageMsgRequests;
import app.flutter.request.SendPrivateTextMsgRequests;
import app.flutter.request.PrivateVoiceRequestParser;
import app.util.NumberConverter;
import app.util.UserJsonHelper;
import im.flutter.response.ResponseMaps;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ImChannelHandler {
    /**
     * Flutter 通信通道
     */
    public FlutterEventSender channel;
    /**
     * Holds the most recently registered new-message listener. Each registration replaces it and
     * unregistration sets it back to null.
     */
    public OnNewChatMessageListener newChatListener;
    /**
     * Holds the most recently registered message-status listener. It is replaced by each
     * registerMsgStatusListener2 call and cleared by unregisterMsgStatusListener2.
     */
    public OnMsgStatusListener msgStatusListener;


    /**
     * The channel serves both to register handlers and to push events. registerHandlers
     * dereferences it without a null check, so it must be non-null by then.
     */
    public ImChannelHandler(FlutterEventSender channel) {
        this.channel = channel;
    }

     /**
      * Registers a new-message listener for the conversation given by target_id and
      * conversation_type, then answers Flutter at once. Incoming messages are pushed later as
      * onNewMessage events, not through this Result.
      */
     public final void registerNewChatMessageListener2(MethodCall call, MethodChannel.Result result) {
        final long targetId = NumberConverter.toLong(call.argument("target_id"));
        // conversation_type is unboxed straight into an int, so the call must carry it as an
        // integer. If it is absent, a NullPointerException is thrown before anything is
        // registered.
        final int conversationType = call.argument("conversation_type");
        // The anonymous listener captures targetId, so every pushed payload names the conversation
        // it was registered for, for example target_id 1001 with that batch of messages.
        newChatListener = new OnNewChatMessageListener<NWChatMessageEntityForFlutter>() {
            @Override
            public void onNewMessage(List<NWChatMessageEntityForFlutter> messages) {
                Map<String, Object> response = new HashMap<>();
                response.put("target_id", targetId);
                response.put("message_list", messages);
                UserJsonHelper.getInstance().toMapAsync(response, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        IKLog.i("NvwaImPlugin", "onNewMsg:" + map);
                        // channel is a public mutable field and may have become null by the time
                        // the conversion callback runs. In that case the event is dropped.
                        if (channel != null) {
                            channel.invokeMethod("onNewMessage", ResponseMaps.successResponseWithData(map));
                        }
                    }
                });
            }
        };
        //noinspection unchecked
        NwFlutterImSdk.getInstance().registerNewChatMessageListener(targetId, conversationType,
                NWChatMessageEntityForFlutter.class, newChatListener);
        // This success only means the listener was handed to the SDK. It says nothing about
        // whether any message has arrived.
        result.success(ResponseMaps.successResponse());
    }


    /**
     * Registers a status listener and answers at once. Status batches are pushed later as
     * onMessageStatus events that echo the target id read here. The SDK registration itself takes
     * no target id.
     */
    public final void registerMsgStatusListener2(MethodCall call, MethodChannel.Result result) {
        // 消息状态监听器
        final long targetId = NumberConverter.toLong(call.argument("target_id"));
        msgStatusListener = new OnMsgStatusListener() {
            @Override
            public void onNewMsgStatus(List<NWMsgStatusEntity> msgStatusList) {
                Map<String, Object> response = new HashMap<>();
                response.put("target_id", targetId);
                response.put("msg_status_list", msgStatusList);
                // The status entities are converted together with the target id, so the pushed
                // payload holds them under msg_status_list.
                UserJsonHelper.getInstance().toMapAsync(response, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        IKLog.i("NvwaImPlugin", "onNewRecallMsg:" + map);
                        if (channel != null) {
                            channel.invokeMethod("onMessageStatus", ResponseMaps.successResponseWithData(map));
                        }
                    }
                });
            }
        };
        NwFlutterImSdk.getInstance().registerMsgStatusListener(msgStatusListener);
        // As with message registration, this confirms only that the listener was handed over.
        result.success(ResponseMaps.successResponse());
    }

    /**
     * The SDK unregistration receives no target id or listener. The stored reference is dropped,
     * and Flutter is told it succeeded whatever was registered before.
     */
    public final void unRegisterNewChatMessageListener2(MethodCall call, MethodChannel.Result result) {
        NwFlutterImSdk.getInstance().unRegisterNewChatMessageListener();
        newChatListener = null;
        result.success(ResponseMaps.successResponse());
    }

    /**
     * Mirrors unRegisterNewChatMessageListener2 for status events: the SDK call takes no
     * arguments, the field is cleared and the reply is always success.
     */
    public final void unregisterMsgStatusListener2(MethodCall call, MethodChannel.Result result) {
        NwFlutterImSdk.getInstance().unregisterMsgStatusListener();
        msgStatusListener = null;
        result.success(ResponseMaps.successResponse());
    }


    /**
     * Binds each Flutter method name to its handler. The names must match exactly the strings the
     * Dart side invokes.
     */
    public void registerHandlers() {

        channel.registerHandler("registerNewChatMessageListener", this::registerNewChatMessageListener2);
        channel.registerHandler("unRegisterNewChatMessageListener", this::unRegisterNewChatMessageListener2);

        channel.registerHandler("sendPrivateTextMessage", this::sendPrivateTextMessage2);
        channel.registerHandler("sendGroupTextMessage", this::sendGroupTextMessage2);
        channel.registerHandler("sendPrivateImageMessage", this::sendPrivateImageMessage2);
        channel.registerHandler("sendGroupImageMessage", this::sendGroupImageMessage2);

        channel.registerHandler("sendPrivateVoiceMessage", this::sendPrivateVoiceMessage2);
        channel.registerHandler("sendGroupVoiceMessage", this::sendGroupVoiceMessage2);
        channel.registerHandler("sendTextAtMessage", this::sendTextAtMessage2);
        channel.registerHandler("resendPrivateMsg", this::resendPrivateMsg2);
        channel.registerHandler("resendGroupMsg", this::resendGroupMsg2);
        channel.registerHandler("getChatMessageList", this::getChatMessageList2);
        channel.registerHandler("getChatMessageHistoryList", this::getChatMessageHistoryList2);
        channel.registerHandler("sendPrivateCustomMessage", this::sendPrivateCustomMessage2);
        channel.registerHandler("sendGroupCustomMessage", this::sendGroupCustomMessage2);
        channel.registerHandler("insertMessage", this::insertMessage2);
        channel.registerHandler("deleteMessage", this::deleteMessage2);
        channel.registerHandler("recallMessage", this::recallMessage2);

        channel.registerHandler("registerMsgStatusListener", this::registerMsgStatusListener2);
        channel.registerHandler("unregisterMsgStatusListener", this::unregisterMsgStatusListener2);

    }



    /**
     * Unlike the send handlers, this one does not answer the Result itself. ChatHistoryListener
     * completes it once the SDK returns, so the Dart future stays pending until then.
     */
    public final void getChatMessageHistoryList2(MethodCall call, MethodChannel.Result result) {
        NWChatMessageRequest request = ChatMessageRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().getChatMessageHistoryList(request, NWChatMessageEntityForFlutter.class,
                new ChatHistoryListener(ImChannelHandler.this, request, result));
    }

    /**
     * Uses the same request builder as the history query, but routes to getChatMessageList.
     * ChatListListener answers with the same target_id, message_list and has_more payload shape.
     */
    public final void getChatMessageList2(MethodCall call, MethodChannel.Result result) {
        final NWChatMessageRequest request = ChatMessageRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().getChatMessageList(request, NWChatMessageEntityForFlutter.class,
                new ChatListListener(ImChannelHandler.this, request, result));
    }


    /**
     * All send handlers follow one pattern: read message_tag, build the typed request, start the
     * send with a SendMsgCallback holding that tag, and answer Flutter at once. The sending,
     * success and failure stages then arrive as sendMsgCallback events that Dart matches by tag.
     */
    public final void sendPrivateTextMessage2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWSendPrivateTextMsgRequest request = SendPrivateTextMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().sendPrivateTextMessage(request, NWChatMessageEntityForFlutter.class,
                new SendMsgCallback(messageTag));
        // The reply goes out before the send finishes, so this success only means the send was
        // started.
        result.success(ResponseMaps.successResponse());
    }

    /**
     * This is the group text counterpart of the private send. The message_tag plays the same
     * correlating role.
     */
    public final void sendGroupTextMessage2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWSendGroupTextMsgRequest request = SendGroupTextMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().sendGroupTextMessage(request, NWChatMessageEntityForFlutter.class,
                new SendMsgCallback(messageTag));
        result.success(ResponseMaps.successResponse());
    }

    public final void sendPrivateImageMessage2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWSendPrivateImageMsgRequest request = SendPrivateImageMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().sendPrivateImageMessage(request, NWChatMessageEntityForFlutter.class,
                new SendMsgCallback(messageTag));
        result.success(ResponseMaps.successResponse());
    }

    public final void sendGroupImageMessage2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWSendGroupImageMsgRequest request = SendGroupImageMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().sendGroupImageMessage(request, NWChatMessageEntityForFlutter.class,
                new SendMsgCallback(messageTag));
        result.success(ResponseMaps.successResponse());
    }

    /**
     * The private voice request comes from PrivateVoiceRequestParser.parse instead of a
     * buildRequest method. The flow is otherwise identical.
     */
    public final void sendPrivateVoiceMessage2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWSendPrivateVoiceMsgRequest request = PrivateVoiceRequestParser.parse(call);
        NwFlutterImSdk.getInstance().sendPrivateVoiceMessage(request, NWChatMessageEntityForFlutter.class,
                new SendMsgCallback(messageTag));
        result.success(ResponseMaps.successResponse());
    }

    public final void sendGroupVoiceMessage2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWSendGroupVoiceMsgRequest request = SendGroupVoiceMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().sendGroupVoiceMessage(request, NWChatMessageEntityForFlutter.class,
                new SendMsgCallback(messageTag));
        result.success(ResponseMaps.successResponse());
    }

    /**
     * At-mention text messages use the same tag-and-callback flow as the other sends.
     */
    public final void sendTextAtMessage2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWSendTextAtMsgRequest request = SendTextAtMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().sendTextAtMessage(request, NWChatMessageEntityForFlutter.class, new SendMsgCallback(messageTag));
        result.success(ResponseMaps.successResponse());
    }

    /**
     * Custom messages are built with a BaseMessageContent payload type. Their progress is reported
     * exactly like the text sends.
     */
    public final void sendPrivateCustomMessage2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWSendPrivateCustomMsgRequest<BaseMessageContent> request = SendPrivateCustomMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().sendPrivateCustomMessage(request, NWChatMessageEntityForFlutter.class,
                new SendMsgCallback(messageTag));
        result.success(ResponseMaps.successResponse());
    }

    public final void sendGroupCustomMessage2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWSendGroupCustomMsgRequest<BaseMessageContent> request = SendGroupCustomMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().sendGroupCustomMessage(request, NWChatMessageEntityForFlutter.class,
                new SendMsgCallback(messageTag));
        result.success(ResponseMaps.successResponse());
    }





    /**
     * Resend calls pass no entity class to the SDK, so SendMsgCallback is created without a type
     * argument. Its events still carry the message_tag given to this call.
     */
    public void resendGroupMsg2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        ResendGroupMsgRequests request = ResendGroupMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().resendGroupMsg(request, new SendMsgCallback((messageTag)));
        // As with the first send, Flutter is answered before the resend completes.
        result.success(ResponseMaps.successResponse());
    }

    public final void resendPrivateMsg2(MethodCall call, MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        NWResendPrivateMsgRequest request = ResendPrivateMsgRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().resendPrivateMsg(request, new SendMsgCallback(messageTag));
        result.success(ResponseMaps.successResponse());
    }

    /**
     * Pushes a send-stage payload to Flutter as sendMsgCallback. Nothing is sent when channel is
     * null.
     */
    public final void notifySendMsgCallback(Map<String, Object> data) {
        if (channel != null) {
            channel.invokeMethod("sendMsgCallback", data);
        }
    }

    /**
     * Static forwarder called from SendMsgCallback's conversion callbacks. The handler argument is
     * dereferenced directly, so it must be non-null.
     */
    public static void forwardSendMsgCallback(ImChannelHandler imChannelHandler, Map data) {
        imChannelHandler.notifySendMsgCallback(data);
    }


    /**
     * Starts an insert and answers Flutter at once. The outcome arrives later as an
     * insertMessageCallback event tagged with message_tag and routed through
     * forwardInsertCallback.
     */
    public final void insertMessage2(MethodCall call, final MethodChannel.Result result) {
        final long messageTag = NumberConverter.toLong(call.argument("message_tag"));
        InsertMessageRequests request = InsertMessageRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().insertMessage(request, NWChatMessageEntityForFlutter.class,
                new CommonListener<NWChatMessageEntityForFlutter>() {
                    @Override
                    public void onSuccess(NWChatMessageEntityForFlutter chatMessage) {
                        // On success the inserted message is converted first, so the event holds
                        // the converted message plus the tag, for example message_tag 42.
                        UserJsonHelper.getInstance().toMapAsync(chatMessage, new Action1<Map>() {
                            @Override
                            public void call(Map map) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("message", map);
                                data.put("message_tag", messageTag);
                                forwardInsertCallback(ImChannelHandler.this, ResponseMaps.successResponseWithData(data));
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // On failure there is no message to convert, so the payload carries only
                        // message_tag beside the error code and text.
                        Map<String, Object> data = new HashMap<>();
                        data.put("message_tag", messageTag);
                        forwardInsertCallback(ImChannelHandler.this, ResponseMaps.errorResponseWithData(code, msg, data));
                    }
                });
        result.success(ResponseMaps.successResponse());
    }

    /**
     * Unlike insert, this handler holds the Result until the SDK answers. Failures are returned
     * through success as an error response, so the Dart call still completes normally.
     */
    public final void deleteMessage2(MethodCall call, final MethodChannel.Result result) {
        // 删除聊天消息
        NWDeleteMessageRequest request = DeleteMessageRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().deleteMessage(request, new OnDeleteMessageListener() {
            @Override
            public void onSuccess() {
                result.success(ResponseMaps.successResponse());
            }

            @Override
            public void onFailed(int code, String msg) {
                result.success(ResponseMaps.errorResponse(code, msg));
            }
        });
    }

    /**
     * Pushes an insert outcome to Flutter as insertMessageCallback. It is dropped when channel is
     * null.
     */
    public final void notifyInsertMessageCallback(Map<String, Object> data) {
        if (channel != null) {
            channel.invokeMethod("insertMessageCallback", data);
        }
    }

    /**
     * Static forwarder used by the insert listener. The handler argument must be non-null.
     */
    public static void forwardInsertCallback(ImChannelHandler imChannelHandler, Map data) {
        imChannelHandler.notifyInsertMessageCallback(data);
    }


    /**
     * The Result is handed to RecallListener and answered only when the SDK reports the recall
     * outcome.
     */
    public final void recallMessage2(MethodCall call, MethodChannel.Result result) {
        NWRecallMessageRequest request = RecallMessageRequests.buildRequest(call);
        NwFlutterImSdk.getInstance().recallMessage(request, new RecallListener(ImChannelHandler.this, result));
    }


    /**
     * 内部类，发送消息回调
     */
    public class SendMsgCallback<T extends NWChatMessageEntity<?>> implements SendMsgListener<T> {
        /**
         * The caller's tag, echoed in every stage's event so Dart can tell which send an event
         * belongs to. The shown code never changes it after construction.
         */
        public long messageTag;

        public SendMsgCallback(long messageTag) {
            this.messageTag = messageTag;
        }

        /**
         * Each send stage converts the message first and then forwards it through
         * forwardSendMsgCallback. Because this is an inner class, it reaches the enclosing handler
         * through ImChannelHandler.this.
         */
        @Override
        public void onSending(T message) {
            UserJsonHelper.getInstance().toMapAsync(message, new Action1<Map>() {
                @Override
                public void call(Map map) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("message", map);
                    data.put("message_tag", messageTag);
                    forwardSendMsgCallback(ImChannelHandler.this, ResponseMaps.successResponseWithData(data));
                }
            });
        }

        /**
         * Success produces a payload of the same shape as onSending, so only the converted message
         * content tells the two events apart.
         */
        @Override
        public void onSuccess(T message) {
            UserJsonHelper.getInstance().toMapAsync(message, new Action1<Map>() {
                @Override
                public void call(Map map) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("message", map);
                    data.put("message_tag", messageTag);
                    forwardSendMsgCallback(ImChannelHandler.this, ResponseMaps.successResponseWithData(data));
                }
            });
        }

        /**
         * A failure still includes the converted message and the tag, wrapped as an error response
         * with the SDK's code and text.
         */
        @Override
        public void onFailed(int errorCode, String errorMsg, T message) {
            UserJsonHelper.getInstance().toMapAsync(message, new Action1<Map>() {
                @Override
                public void call(Map map) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("message", map);
                    data.put("message_tag", messageTag);
                    forwardSendMsgCallback(ImChannelHandler.this, ResponseMaps.errorResponseWithData(errorCode, errorMsg, data));
                }
            });
        }
    }
}
