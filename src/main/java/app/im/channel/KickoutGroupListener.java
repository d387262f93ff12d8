/*
 * Answers the pending Flutter kickoutGroup call once the SDK responds. A failure goes straight
 * back as an error map built from the SDK code and message; a success entity is converted to a map
 * asynchronously and then replied by KickoutGroupResultCallback using the listener's result.
 */
package app.im.channel;

import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.nvwa_im.entity.RspKickoutGroupEntityForFlutter;

import app.util.UserJsonHelper;

import im.flutter.response.ResponseMaps;

import io.flutter.plugin.common.MethodChannel;

public class KickoutGroupListener implements CommonListener<RspKickoutGroupEntityForFlutter> {
    public final MethodChannel.Result result;

    public KickoutGroupListener(GroupChannelHandler handler, MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess(RspKickoutGroupEntityForFlutter data) {
        UserJsonHelper.getInstance().toMapAsync(data, new KickoutGroupResultCallback(this));
    }

    @Override
    public void onFailed(int code, String msg) {
        // Errors reach Dart as an ordinary reply containing an error map, so the Flutter Result is
        // answered exactly once on either path.
        result.success(ResponseMaps.errorResponse(code, msg));
    }
}
