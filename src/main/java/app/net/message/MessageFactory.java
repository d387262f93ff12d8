package app.net.message;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.comm.conn.sdk.base.constant.BusinessType;
import app.net.comm.conn.sdk.base.constant.DefaultMarks;
import app.net.comm.conn.sdk.base.constant.ResultCodes;
import app.net.comm.conn.sdk.base.model.ConnCallback2;
import app.net.comm.conn.sdk.base.model.ConnectionConfig;
import app.net.comm.conn.sdk.base.protocol.packet.ConnPacket;
import app.net.comm.conn.sdk.base.util.ByteUtil;
import app.net.comm.conn.sdk.base.util.Logger;

/**
 * Builds outbound packets, taking ids, session, uid and gid from the supplied providers at the
 * moment each packet is made.
 */
public class MessageFactory {
  public final IdGenerator idGenerator;
  public final GidProvider gidProvider;
  public final UidProvider uidProvider;
  public final SessionProvider sessionProvider;
  public final IdSupplier idSupplier;

  public MessageFactory(IdGenerator idGenerator, GidProvider gidProvider, UidProvider uidProvider,
                        SessionProvider sessionProvider, IdSupplier idSupplier) {
    this.idGenerator = idGenerator;
    this.gidProvider = gidProvider;
    this.uidProvider = uidProvider;
    this.sessionProvider = sessionProvider;
    this.idSupplier = idSupplier;
  }

  public ConnPacket packetWithBody(UInt16 cmd, JSONObject bizBody) {
    ConnPacket packet = newPacket(cmd);
    packet.setBodyJson(wrapUpstream(bizBody));
    return packet;
  }

  public ConnPacket packetWithBytes(UInt16 cmd, byte[] bytes, JSONObject tags) {
    ConnPacket packet = newPacket(cmd);
    if (bytes != null) {
      // With null bytes the body is left as ConnPacket's default.
      packet.setBody(bytes, false);
    }
    packet.setHeaderJson(tags);
    return packet;
  }

  public ConnPacket packetWithBodies(UInt16 cmd, JSONObject bizBody, JSONObject tags) {
    ConnPacket packet = newPacket(cmd);
    packet.setBodyJson(wrapUpstream(bizBody));
    packet.setHeaderJson(tags);
    return packet;
  }

  public ConnPacket packetWithArray(UInt16 cmd, JSONArray bizBody, String tag) {
    ConnPacket packet = newPacket(cmd);
    packet.setHeaderText(tag);
    packet.setBodyJson(wrapArray(bizBody));
    return packet;
  }

  public ConnPacket newPacket(UInt16 cmd) {
    ConnPacket packet = new ConnPacket();
    packet.mark = BusinessType.DEFAULT;
    // version and seq come from two separate sources: idSupplier and idGenerator.
    packet.version = nextSequence();
    packet.basic = DefaultMarks.BASIC;
    packet.cmd = cmd;
    packet.seq = nextId();
    packet.uid = ConnectionConfig.of(0L);
    packet.session = currentSession();
    packet.rescode = ResultCodes.SUCCESS;
    return packet;
  }

  public JSONObject wrapUpstream(JSONObject bizBody) {
    final String gid = currentGid();
    final ConnCallback2 callback2 = currentUid();
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("uid", callback2.uid);
      jsonObject.put("bus_buf", bizBody);
      // gid and clientId are added only when a gid is known. They are written into the caller's
      // bizBody, so the caller sees that change.
      if (!TextUtils.isEmpty(gid)) {
        jsonObject.put("gid", gid);
        if (bizBody != null) {
          bizBody.put("gid", gid);
          bizBody.put("clientId", ByteUtil.toClientId(callback2.uid));
        }
      }
      return jsonObject;
    } catch (JSONException e) {
      Logger.exception("MsgFactory", "上行消息包装异常", e);
    }
    // If wrapping fails, the bare bizBody is sent without the uid/bus_buf envelope.
    return bizBody;
  }

  public JSONObject wrapArray(JSONArray bizBody) {
    final ConnCallback2 callback2 = currentUid();
    try {
      JSONObject jsonObject4Message = new JSONObject();
      jsonObject4Message.put("uid", callback2.uid);
      jsonObject4Message.put("bus_buf", bizBody);
      return jsonObject4Message;
    } catch (JSONException e) {
      // Unlike wrapUpstream, a failure here is thrown rather than falling back to the bare body.
      throw new RuntimeException("impossible", e);
    }
  }

  public final ConnCallback2 currentUid() {
    return this.uidProvider.getUid();
  }

  public final String currentGid() {
    return gidProvider.getGid();
  }

  public final ConnectionConfig currentSession() {
    return sessionProvider.getSession();
  }

  public final UInt16 nextId() {
    return idGenerator.generate();
  }
  public final UInt16 nextSequence() {
    return idSupplier.get();
  }

  public interface UidProvider {
    ConnCallback2 getUid();
  }

  public interface SessionProvider {
    ConnectionConfig getSession();
  }

  public interface GidProvider {
    String getGid();
  }

  public interface IdSupplier {
    UInt16 get();
  }

  public interface IdGenerator {
    UInt16 generate();
  }

  public static class SequentialIdGenerator implements IdGenerator {
    public int counter = 0;

    @Override
    public UInt16 generate() {
      // The lock keeps increment and read together, so concurrent callers never receive the same
      // counter value.
      synchronized (this) {
        counter++;
        // When the counter passes Integer.MAX_VALUE it goes negative and restarts at 0. The id
        // 2147483647 % 65535 = 32767 is followed by 0.
        if (counter < 0) {
          counter = 0;
        }
        // Ids run 1, 2, … 65534, then 0 at counter 65535 and 1 at counter 65536. The value 65535
        // is never produced.
        int id = counter % 0xFFFF;
        return UInt16.valueOf(id);
      }
    }
  }
}
