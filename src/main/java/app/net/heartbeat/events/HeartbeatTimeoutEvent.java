/*
 * A timeout event for a heartbeat, built on TimeoutEvent with its cost, type and address.
 */
package app.net.heartbeat.events;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.timer.TimeoutEvent;

public class HeartbeatTimeoutEvent extends TimeoutEvent {

  public HeartbeatTimeoutEvent(long cost, String type, ConnSocketAddress address) {
    // The fixed code 4 sets it apart from LoginTimeoutEvent, which passes 1.
    super(4, cost, type, address);
  }

  @Override
  public String toString() {
    return "HeartbeatTimeoutEvent{" +
           "code=" + code +
           ", cost=" + cost +
           ", type='" + type + '\'' +
           ", address=" + address +
           '}';
  }
}
