/*
 * Last step of the create-group reply: it takes the map converted from the group info entity and
 * answers the listener's pending Flutter result with a success response wrapping it.
 */
package app.im.channel;

import im.flutter.response.ResponseMaps;

import java.util.Map;

import rx.functions.Action1;

public class CreateGroupResultCallback implements Action1<Map> {

    public final CreateGroupListener listener;

    public CreateGroupResultCallback(CreateGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void call(Map map) {
        listener.result.success(ResponseMaps.successResponseWithData(map));
    }

}
