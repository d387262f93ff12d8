package app.im.channel;

import im.flutter.response.ResponseMaps;

import java.util.Map;

import q.m.b;

/**
 * Answers the pending recall Result with the converted status.
 */
public class RecallCallback implements b<Map> {

  public final RecallListener owner;

  public RecallCallback(RecallListener owner) {
    this.owner = owner;
  }

  @Override
  public void call(Map map) {
    owner.result.success(ResponseMaps.successResponseWithData(map));
  }
}
