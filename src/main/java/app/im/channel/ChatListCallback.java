/*
 * Action1 callback that answers a pending chat-list Flutter call with the converted map, wrapped
 * as a success response.
 */
package app.im.channel;

import im.flutter.response.ResponseMaps;

import java.util.Map;

import rx.functions.Action1;

public class ChatListCallback implements Action1<Map> {
  public final ChatListListener owner;

  public ChatListCallback(ChatListListener owner) {
    this.owner = owner;
  }

  @Override
  public void call(Map map) {
    owner.result.success(ResponseMaps.successResponseWithData(map));
  }
}
