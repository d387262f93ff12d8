package app.im.channel;

import im.flutter.response.ResponseMaps;

import java.util.Map;

import q.m.b;

/**
 * Answers the pending history Result once conversion finishes.
 */
public class ChatHistoryCallback implements b<Map> {

  public final ChatHistoryListener owner;

  public ChatHistoryCallback(ChatHistoryListener owner) {
    this.owner = owner;
  }

  @Override
  public void call(Map map) {
    owner.result.success(ResponseMaps.successResponseWithData(map));
  }
}
