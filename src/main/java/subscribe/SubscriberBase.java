package subscribe;

import app.conn.ConnCallback2;
import app.conn.Connection;

public abstract class SubscriberBase {

  /**
   * Fixed at construction and never reassigned; null is not rejected here.
   */
  public final String subscribeId;

  public SubscriberBase(String subscribeId) {
    this.subscribeId = subscribeId;
  }

  public abstract void subscribe(Connection connection, ConnCallback2 callback);

  public abstract void unsubscribe(ConnCallback2 callback);

  /** Stops a subscribe still in progress; nothing to stop by default. */
  public void cancelSubscribe() {
  }
}
