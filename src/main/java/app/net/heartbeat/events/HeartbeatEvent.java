/*
 * Carries one heartbeat's round-trip time with a type string, and prints both for logging.
 */
package app.net.heartbeat.events;

public class HeartbeatEvent {
  public final String type;
  public final long rtt;

  public HeartbeatEvent(long rtt, String type) {
    this.rtt = rtt;
    this.type = type;
  }

  @Override
  public String toString() {
    return "HeartbeatEvent{" +
           "type=" + type +
           ", rtt=" + rtt +
           '}';
  }
}
