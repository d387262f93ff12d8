/*
 * Reports the outcome of one login attempt: a success flag, the server result code, the elapsed
 * time, and the channel's type, uid and address.
 */
package app.net.login.events;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt16;

public class LoginResultEvent {
  public final boolean success;
  public final UInt16 resCode;
  /**
   * Milliseconds from the start of the login to this result.
   */
  public final long cost;
  public final String type;
  public final long uid;
  public final ConnSocketAddress address;
  /**
   * On success this is the response body text; on failure it is the send error message or "server
   * code = " followed by the rescode.
   */
  public String text;

  public LoginResultEvent(boolean success, String text, UInt16 resCode, long cost, String type,
                          long uid, ConnSocketAddress address) {
    this.success = success;
    this.resCode = resCode;
    this.cost = cost;
    this.text = text;
    this.type = type;
    this.uid = uid;
    this.address = address;
  }

  @Override
  public String toString() {
    return "LoginResultEvent{" +
           "success=" + success +
           ", resCode=" + resCode +
           ", text='" + text + '\'' +
           ", cost=" + cost +
           ", type='" + type + '\'' +
           ", uid=" + uid +
           ", address=" + address +
           '}';
  }
}
