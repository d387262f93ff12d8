package subscribe;

public abstract class SubscriberBase {

  /**
   * Fixed at construction and never reassigned; null is not rejected here.
   */
  public final String subscribeId;

  public SubscriberBase(String subscribeId) {
    this.subscribeId = subscribeId;
  }
}
