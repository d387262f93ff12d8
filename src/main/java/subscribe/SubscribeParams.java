/*
 * Builds the binary subscribe request for one subscribe id. create derives a topic from the id and
 * keeps the id itself as liveId. buildRequest fills the packet header from the connection and the
 * registered channel, sets the body from encode, and adds a JSON header carrying the pending
 * handshake uid. The three action constants select subscribe, unsubscribe or resubscribe in the
 * body, and ConnectionSubscriber matches results against them.
 */
package subscribe;

import app.net.channel.ChannelRegistry;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.conn.Connection;
import app.sdk.link.client.conn.core.constants.ActionType;
import app.sdk.link.client.conn.core.constants.BusinessType;
import app.sdk.link.client.conn.core.constants.DefaultMarks;
import app.sdk.link.client.conn.core.constants.ResultCodes;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.types.ConnectionConfig;
import app.base.codec.ConnParam;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscribeParams {
  public static final UInt16 subscribeAction = UInt16.of(0x100);
  public static final UInt16 unsubscribeAction = UInt16.of(0x200);
  public static final UInt16 resubscribeAction = UInt16.of(0x300);

  public String topic = "";
  public String liveId;

  public static SubscribeParams create(String subscribeId) {
    // topic 由 "topic_" 加 subscribeId 的末两位构成
    final SubscribeParams subscribeParams = new SubscribeParams();
    subscribeParams.liveId = subscribeId;
    subscribeParams.topic = "topic_" + lastTwoChars(subscribeId);

    return subscribeParams;
  }

  /**
   * Example: "live1234" gives "34". An id of length 2 or less, such as "7", is returned unchanged.
   * A null id throws NullPointerException at length().
   */
  public static String lastTwoChars(String subscribeId) {
    int len = subscribeId.length();
    if (len <= 2) {
      return subscribeId;
    } else {
      return subscribeId.substring(len - 2, len);
    }
  }

  @Override
  public String toString() {
    // The fixed domain and group literals here match the ones encode writes into the body.
    return "SubscribeParams{" +
            "domain='domain'" +
            ", group='group'" +
            ", topic='" + topic + '\'' +
            ", liveid='" + liveId + '\'' +
            '}';
  }

  public InKeConnPacket buildRequest(Connection connection, UInt16 action) {
    final InKeConnPacket packet = new InKeConnPacket();
    packet.version = connection.getSequence();
    packet.basic = DefaultMarks.DEFAULT;
    packet.cmd = ActionType.SUBSCRIBE;
    packet.session = ChannelRegistry.requireChannel().connectionConfig;
    packet.seq = connection.getListenerSeq();
    // The packet uid is built from 0 here; the user's uid travels only in the "long-uid" header
    // field.
    packet.uid = ConnectionConfig.toUid(0L);
    packet.rescode = ResultCodes.SUCCESS;
    packet.mark = BusinessType.DEFAULT;
    // The body is encoded before the header. A missing pending ConnParam is only logged, and the
    // packet is still returned with an empty header JSON.
    packet.setBody(encode(action, this), false);
    final ConnParam handshake = connection.getPendingParam();
    final JSONObject jsonObject = new JSONObject();
    try {
      if (handshake != null) {
        jsonObject.put("long-uid", handshake.uid);
      } else {
        Logger.error("SubscribeRequest", "uid 不能为null", new Throwable("uid 不能为null"));
      }
    } catch (JSONException e) {
      Logger.error("SubscribeRequest", "协议构建异常", e);
    }
    packet.setHeaderJson(jsonObject);
    return packet;
  }

  /**
   * Body layout is the action, then four length-prefixed fields in the fixed order domain, group,
   * topic, liveId, with each length written as a UInt16. Example: id "12345" gives topic
   * "topic_45"; with one byte per character that is 10 + 6 + 5 + 8 + 5 = 34 bytes.
   */
  public static byte[] encode(UInt16 action, SubscribeParams subscribeParams) {
    byte[] domain = ByteUtil.toBytes("domain");
    byte[] group = ByteUtil.toBytes("group");
    byte[] topic = ByteUtil.toBytes(subscribeParams.topic);
    byte[] liveIdBytes = ByteUtil.toBytes(subscribeParams.liveId);

    UInt16 uint16Domain = UInt16.of(domain.length);
    UInt16 uint16Group = UInt16.of(group.length);
    UInt16 uint16Topic = UInt16.of(topic.length);
    UInt16 uint16LiveId = UInt16.of(liveIdBytes.length);

    // 10 为 action 与 4 个长度字段（共 5 个 UInt16）所占字节数
    ByteBuffer buf = ByteBuffer.allocate(10
            + uint16Domain.getValue()
            + uint16Group.getValue()
            + uint16Topic.getValue()
            + uint16LiveId.getValue());

    action.write(buf);
    uint16Domain.write(buf);
    buf.put(domain);
    uint16Group.write(buf);
    buf.put(group);
    uint16Topic.write(buf);
    buf.put(topic);
    uint16LiveId.write(buf);
    buf.put(liveIdBytes);

    // The buffer is sized exactly, so array() returns the whole body with no trailing space.
    return buf.array();
  }
}
