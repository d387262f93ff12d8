/*
 * Action1 callback that completes a pending recall call on Flutter with the converted status map
 * as a success response.
 */
package app.im.channel;

import im.flutter.response.ResponseMaps;

import java.util.Map;

import rx.functions.Action1;

public class RecallCallback implements Action1<Map> {

  public final RecallListener owner;

  public RecallCallback(RecallListener owner) {
    this.owner = owner;
  }

  @Override
  public void call(Map map) {
    owner.result.success(ResponseMaps.successResponseWithData(map));
  }
}
