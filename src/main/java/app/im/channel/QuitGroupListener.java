/*
 * Relays the SDK's quit-group response to the waiting Flutter quitGroup call. Failures are replied
 * at once as an error map; success data is converted to a map asynchronously, and
 * QuitGroupResultCallback then answers through the listener's result field.
 */
package app.im.channel;

import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.nvwa_im.entity.NWRspQuitGroupEntityForFlutter;

import app.util.UserJsonHelper;

import im.flutter.response.ResponseMaps;

import io.flutter.plugin.common.MethodChannel;

public class QuitGroupListener implements CommonListener<NWRspQuitGroupEntityForFlutter> {

    public final MethodChannel.Result result;

    public QuitGroupListener(GroupChannelHandler handler, MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess(NWRspQuitGroupEntityForFlutter data) {
        UserJsonHelper.getInstance().toMapAsync(data, new QuitGroupResultCallback(this));
    }

    @Override
    public void onFailed(int code, String msg) {
        // Sent with success(), so the Dart caller tells failure from success only by the map
        // contents.
        result.success(ResponseMaps.errorResponse(code, msg));
    }
}
