/*
 * Observer of the push notifier whose default update casts the notification argument to JSONObject
 * and passes it to handlePush.
 */
package net.garmeren.push;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public interface JsonPushHandler extends Observer {
    /**
     * 接收到的推送 JSON 数据
     */
    void handlePush(JSONObject object);

    // 将 Observable 的通知转交给 handlePush
    @Override
    default void update(Observable o, Object arg) {
        handlePush((JSONObject) arg);
    }
}
