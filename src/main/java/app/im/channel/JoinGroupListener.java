/*
 * Turns the SDK's join-group outcome into the reply to the pending Flutter joinGroup call. A
 * failure is answered immediately with an error map; a success entity goes through an asynchronous
 * map conversion, after which JoinGroupResultCallback replies through the shared result field.
 */
package app.im.channel;

import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.nvwa_im.entity.NWRspjoinGroupEntityForFlutter;

import app.util.UserJsonHelper;

import im.flutter.response.ResponseMaps;

import io.flutter.plugin.common.MethodChannel;

public class JoinGroupListener implements CommonListener<NWRspjoinGroupEntityForFlutter> {

    public final MethodChannel.Result result;

    public JoinGroupListener(GroupChannelHandler handler, MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess(NWRspjoinGroupEntityForFlutter data) {
        UserJsonHelper.getInstance().toMapAsync(data, new JoinGroupResultCallback(this));
    }

    @Override
    public void onFailed(int code, String msg) {
        // The error code and message are wrapped in a map and sent via success(), not error().
        result.success(ResponseMaps.errorResponse(code, msg));
    }
}
