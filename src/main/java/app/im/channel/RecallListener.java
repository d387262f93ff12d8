/*
 * Completes the Flutter recall call once the IM SDK reports back. A returned status entity is
 * converted to a map and answered by RecallCallback, while a failure replies at once with an error
 * response carrying the code and message.
 */
package app.im.channel;

import com.obronix.common.newimcomponent.api.listener.OnRecallListener;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;

import app.util.UserJsonHelper;
import im.flutter.response.ResponseMaps;

import io.flutter.plugin.common.MethodChannel;

public class RecallListener implements OnRecallListener {

  public final MethodChannel.Result result;

  public RecallListener(ImChannelHandler imChannelHandler, MethodChannel.Result result) {
    this.result = result;
  }


  @Override
  public void onSuccess(NWMsgStatusEntity entity) {
    UserJsonHelper.getInstance().toMapAsync(entity, new RecallCallback(this));
  }

  @Override
  public void onFailed(int code, String msg) {
    result.success(ResponseMaps.errorResponse(code, msg));
  }
}
