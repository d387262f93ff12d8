/*
 * Routes push packets from the long link to JsonPushHandler observers, with an optional
 * acknowledgement round trip. onPacket takes PUSH packets: without the ACK mark every JSON object
 * goes straight to notifyPush; with it, objects flagged needack are held in pendingAcks by taskid
 * while an ACK listing their ids is sent back, and the others are delivered at once. A later
 * PUSH_ACK_RESPONSE releases the held objects it names through notifyPush. The PushListener hears
 * of arrival, the ACK send result and the ACK response, and onReset drops everything held.
 */
package net.garmeren.push;

import android.text.TextUtils;

import sdk.live.longlink.conn.client.LongLinkClient;
import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.constants.DefaultMarks;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;
import app.conn.ConnCallback2;
import g.t.m.a.c.d.state.ConnStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushObserver implements ConnStateListener {

    /**
     * Keyed by taskid; a repeated taskid replaces the earlier held object, so only the latest one
     * is delivered when its ack response arrives.
     */
    public final Map<String, JSONObject> pendingAcks = new ConcurrentHashMap<>();//ACK回包 待处理消息任务

    public LongLinkClient connection;//连接客户端
    public volatile PushListener listener;//ACK回包回调

    public final PushNotifier notifier = new PushNotifier();// Push消息通知者

    public void setConnection(LongLinkClient client) {
        this.connection = client;
    }

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    //收到上行消息 监听
    @Override
    public void onPacket(final InKeConnPacket incomingMessage) {
        //收到普通消息
        if (ActionType.PUSH.equals(incomingMessage.cmd)) {
            Logger.log("PushConnStateObserver", "\u6536\u5230\u63a8\u9001\u6d88\u606f~");
            // Without the ACK mark the needack field is never read, so every object is delivered
            // immediately.
            if (!DefaultMarks.ACK.equals(incomingMessage.basic)) {
                //收到普通消息 不需要回ACK包
                ByteUtil.forEachObject(incomingMessage.getBodyJson(), this::notifyPush);
            } else {
                //收到普通消息 需要回 ACK包
                final List<String> taskIdList = new ArrayList<>();
                ByteUtil.forEachObject(incomingMessage.getBodyJson(), json -> {
                    // A missing needack counts as false, so the object is delivered now instead of
                    // being held.
                    boolean needAck = json.optBoolean("needack", false);
                    if (!needAck) {
                        notifyPush(json);
                    } else {
                        String taskId = json.optString("taskid");
                        // An object asking for an ack but lacking a taskid is neither held nor
                        // delivered.
                        if (!TextUtils.isEmpty(taskId)) {
                            taskIdList.add(taskId);
                            pendingAcks.put(taskId, json);
                        }
                    }
                });

                if (!taskIdList.isEmpty()) {
                    Logger.log("PushConnStateObserver", "needAckList = " + taskIdList.toString());
                    // Returning here leaves the just-held objects in pendingAcks with no ACK sent;
                    // only a later ack response or onReset removes them.
                    if (connection == null) {
                        Logger.log("PushConnStateObserver", "onChannelRead conn is null");
                        return;
                    }

                    //收到普通消息 taskId
                    if (listener != null) {
                        listener.onPushArrive(connection.getConnectOptions().uid, taskIdList);
                    }

                    //发送ack包
                    connection.getConnection().sendRequestWithArray(ActionType.PUSH_ACK, DefaultMarks.ACK,
                            buildTaskIdArray(taskIdList), incomingMessage.getHeaderText(), new ConnCallback2() {
                                @Override
                                public void onFail(int code, Throwable msg, JSONObject json) {
                                    Logger.log("PushConnStateObserver", "\u63a8\u9001ACK\u6d88\u606f\u53d1\u9001\u5931\u8d25\uff0ccode: " + code, msg);

                                    // A failed ACK send drops the held objects, so they never
                                    // reach observers; the listener gets code 1 with the cause.
                                    for (String taskId : taskIdList) {
                                        pendingAcks.remove(taskId);
                                    }

                                    if (listener != null) {
                                        listener.onSendSynResult(connection.getConnectOptions().uid, taskIdList, 1, msg);
                                    }
                                }

                                @Override
                                public void onSuccess(JSONObject json) {
                                    Logger.info("PushConnStateObserver", "\u63a8\u9001ACK\u6d88\u606f\u53d1\u9001\u5b8c\u6210");
                                    // On success the objects stay held; delivery waits for the
                                    // PUSH_ACK_RESPONSE packet.
                                    if (listener != null) {
                                        listener.onSendSynResult(connection.getConnectOptions().uid, taskIdList, 0, null);
                                    }
                                }
                            });
                }
            }
        }   else if (ActionType.PUSH_ACK_RESPONSE.equals(incomingMessage.cmd)) {
            //收到ACK包
            final List<String> taskIdList = new ArrayList<>();
            // Every non-empty taskid in the response is reported to the listener, even one that
            // was never held here.
            ByteUtil.forEachObject(incomingMessage.getBodyJson(), json -> {
                String taskId = json.optString("taskid");
                if (!TextUtils.isEmpty(taskId)) {
                    taskIdList.add(taskId);

                    if (pendingAcks.containsKey(taskId)) {
                        // remove can still return null if another thread took the entry after
                        // containsKey, hence the null check.
                        JSONObject cache = pendingAcks.remove(taskId);
                        if (cache != null) {
                            //收到 ACK回包，通知消息
                            notifyPush(cache);
                        }
                    }
                }
            });
            Logger.log("PushConnStateObserver", "\u6536\u5230\u63a8\u9001ACK\u54cd\u5e94\uff0ctaskList = " + taskIdList.toString());

            //ACK回包taskId
            if (listener != null) {
                listener.onRevAckResult(connection.getConnectOptions().uid, taskIdList);
            }
        }
    }

    @Override
    public void onReset() {
        // Held objects are discarded without ever being delivered to observers.
        pendingAcks.clear();
    }

    public void removeObserver(JsonPushHandler jsonPushHandler) {
        notifier.deleteObserver(jsonPushHandler);
    }

    /**
     * Wraps each id in its own object, e.g. ["a","b"] becomes [{"taskid":"a"},{"taskid":"b"}];
     * this is the ACK body sent in onPacket.
     */
    public final JSONArray buildTaskIdArray(Iterable<String> taskIds) {
        JSONArray ret = new JSONArray();
        for (String taskId : taskIds) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskid", taskId);
                ret.put(jsonObject);
            } catch (JSONException ignore) {
                throw new RuntimeException("impossible", ignore);
            }
        }
        return ret;
    }

    /**
     * 添加json数据接口
     */
    public void addObserver(JsonPushHandler handler) {
        notifier.addObserver(handler);
    }

    public final void notifyPush(JSONObject json) {
        // Observable.notifyObservers does nothing unless the changed flag is set and clears it
        // afterwards, so the flag must be raised before every notification; observers run
        // synchronously on the calling thread.
        notifier.setChanged();
        notifier.notifyObservers(json);
    }
}
