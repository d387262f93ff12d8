/*
 * Takes the IM SDK's answer to a chat-history query and completes the Flutter call that asked for
 * it. On success it packs the target id, the messages and the has-more flag into one map, converts
 * it through UserJsonHelper and lets ChatHistoryCallback send the reply.
 */
package app.im.channel;

import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import app.util.UserJsonHelper;
import im.flutter.response.ResponseMaps;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatHistoryListener implements ChatMessageListener<NWChatMessageEntityForFlutter> {
  public final NWChatMessageRequest request;
  public final MethodChannel.Result result;

  public ChatHistoryListener(ImChannelHandler imChannelHandler, NWChatMessageRequest request, MethodChannel.Result result) {
    this.request = request;
    this.result = result;
  }

  @Override
  public void onSuccess(List<NWChatMessageEntityForFlutter> messages, boolean hasMore) {
    Map<String, Object> data = new HashMap<>();
    data.put("target_id", request.targetId);
    data.put("message_list", messages);
    data.put("has_more", hasMore);
    UserJsonHelper.getInstance().toMapAsync(data, new ChatHistoryCallback(this));
  }

  @Override
  public void onFailed(int code, String msg) {
    // The error goes out through success, so Flutter sees a completed call whose payload carries
    // the SDK's code and message.
    result.success(ResponseMaps.errorResponse(code, msg));
  }
}
