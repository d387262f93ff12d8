package app.im.channel;

import im.flutter.response.ResponseMaps;

import java.util.Map;

import q.m.b;

/**
 * Answers the pending getChatMessageList Result once conversion finishes.
 */
public class ChatListCallback implements b<Map> {
  public final ChatListListener owner;

  public ChatListCallback(ChatListListener owner) {
    this.owner = owner;
  }

  @Override
  public void call(Map map) {
    owner.result.success(ResponseMaps.successResponseWithData(map));
  }
}
