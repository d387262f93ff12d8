/*
 * Builds outgoing InKeConnPacket instances. newPacket fills the fixed header fields, taking the
 * version from IdSupplier, the sequence from IdGenerator and the session from SessionProvider. The
 * packetWith methods then add a body and headers. JSON bodies are wrapped with the current uid,
 * plus the gid when one is known, before being stored.
 */
package app.net.message;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.link.client.conn.core.constants.BusinessType;
import app.sdk.link.client.conn.core.constants.DefaultMarks;
import app.sdk.link.client.conn.core.constants.ResultCodes;
import app.base.codec.ConnParam;
import app.sdk.link.client.conn.core.types.ConnectionConfig;
import packet.InKeConnPacket;
import app.sdk.link.client.conn.core.util.ByteUtil;
import app.sdk.link.client.conn.core.util.Logger;

public class MessageFactory {
  /**
   * All five collaborators are queried again for every packet, so a changed uid, gid, session or
   * counter shows up in the next packet built.
   */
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

  public InKeConnPacket packetWithBody(UInt16 cmd, JSONObject bizBody) {
    InKeConnPacket packet = newPacket(cmd);
    packet.setBodyJson(wrapUpstream(bizBody));
    return packet;
  }

  /**
   * Raw bytes are stored as given, with no uid or gid wrapper.
   */
  public InKeConnPacket packetWithBytes(UInt16 cmd, byte[] bytes, JSONObject tags) {
    InKeConnPacket packet = newPacket(cmd);
    if (bytes != null) {
      // With null bytes the body is left as InKeConnPacket's default.
      packet.setBody(bytes, false);
    }
    packet.setHeaderJson(tags);
    return packet;
  }

  public InKeConnPacket packetWithBodies(UInt16 cmd, JSONObject bizBody, JSONObject tags) {
    InKeConnPacket packet = newPacket(cmd);
    packet.setBodyJson(wrapUpstream(bizBody));
    packet.setHeaderJson(tags);
    return packet;
  }

  public InKeConnPacket packetWithArray(UInt16 cmd, JSONArray bizBody, String tag) {
    InKeConnPacket packet = newPacket(cmd);
    // This variant sets the header as plain text, and its array body is wrapped without a gid.
    packet.setHeaderText(tag);
    packet.setBodyJson(wrapArray(bizBody));
    return packet;
  }

  public InKeConnPacket newPacket(UInt16 cmd) {
    InKeConnPacket packet = new InKeConnPacket();
    packet.mark = BusinessType.DEFAULT;
    packet.version = nextSequence();
    packet.basic = DefaultMarks.BASIC;
    packet.cmd = cmd;
    packet.seq = nextId();
    // The uid field is always built from 0L; the provider's uid goes into the body through
    // wrapUpstream or wrapArray instead.
    packet.uid = ConnectionConfig.of(0L);
    packet.session = currentSession();
    packet.rescode = ResultCodes.SUCCESS;
    return packet;
  }

  /**
   * With gid "g1" and uid 7 the result is {"uid":7,"bus_buf":body,"gid":"g1"}, and body itself
   * also gets gid and clientId added, which changes the caller's object. With an empty or null
   * gid, neither is added.
   */
  public JSONObject wrapUpstream(JSONObject bizBody) {
    final String gid = currentGid();
    final ConnParam callback2 = currentUid();
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("uid", callback2.uid);
      jsonObject.put("bus_buf", bizBody);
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
    // Reached only when a put throws; the unwrapped business body is then used after logging.
    return bizBody;
  }

  public JSONObject wrapArray(JSONArray bizBody) {
    final ConnParam callback2 = currentUid();
    try {
      JSONObject jsonObject4Message = new JSONObject();
      jsonObject4Message.put("uid", callback2.uid);
      jsonObject4Message.put("bus_buf", bizBody);
      return jsonObject4Message;
    } catch (JSONException e) {
      // Unlike wrapUpstream, a JSON failure here is thrown instead of falling back.
      throw new RuntimeException("impossible", e);
    }
  }

  public final ConnParam currentUid() {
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
    ConnParam getUid();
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

  /**
   * Hands out ids under a lock on itself. Ids start at 1 and, because counter % 0xFFFF is taken,
   * cycle through 0 to 65534: counter 65535 gives 0 and 65536 gives 1. If counter overflows past
   * Integer.MAX_VALUE, it restarts at 0.
   */
  public static class SequentialIdGenerator implements IdGenerator {
    public int counter = 0;

    @Override
    public UInt16 generate() {
      synchronized (this) {
        counter++;
        if (counter < 0) {
          counter = 0;
        }
        int id = counter % 0xFFFF;
        return UInt16.of(id);
      }
    }
  }
}
