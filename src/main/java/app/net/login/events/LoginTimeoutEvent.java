/*
 * A timeout event raised when no login reply arrives before LoginManager's timer fires.
 */
package app.net.login.events;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.timer.TimeoutEvent;

public class LoginTimeoutEvent extends TimeoutEvent {

  public LoginTimeoutEvent(long cost, String type, ConnSocketAddress address) {
    // Code 1 marks a login timeout, and cost is the timer delay in milliseconds.
    super(1, cost, type, address);
  }

  @Override
  public String toString() {
    return "LoginTimeoutEvent{" +
           "code=" + code +
           ", cost=" + cost +
           ", type='" + type + '\'' +
           ", address=" + address +
           '}';
  }
}
