/*
 * Ties one subscribe id to a connection by driving two helpers together: a channel-level
 * subscriber and a handler, each built with the same id. Subscribing registers a state listener on
 * the connection and starts both helpers; unsubscribing removes the listener and stops both. The
 * listener keeps the handler in step with the connection. It stops the handler when the connection
 * stops or logs out, and restarts it on the current connection when the connection starts again.
 * It also stops the handler once a successful subscribe or resubscribe result arrives for this id.
 */
package subscribe;

import com.wellara.luban.comm.conn.core.InkeConnException;

import app.conn.Callbacks;
import app.conn.ConnCallback2;
import app.conn.Connection;
import g.t.m.a.c.d.state.ConnStateListener;
import app.sdk.link.client.conn.core.util.Logger;
import subscribe.channel.ChannelSubscriber;
import subscribe.event.SubscribeResultEvent;
import http.backup.SubscribeHandler;

public class ConnectionSubscriber extends SubscriberBase {

  /**
   * Volatile because the listener reads it outside subscribe and unsubscribe; null means not
   * subscribed.
   */
  public volatile Connection connection;

  public final String logTag = "Subscriber-" + System.identityHashCode(this);
  public final ConnStateListener connectionListener;
  public final ChannelSubscriber channelSubscriber;
  public final SubscribeHandler handler;

  public ConnectionSubscriber(String subscribeId) {
    super(subscribeId);
    this.channelSubscriber = new ChannelSubscriber(subscribeId);
    this.handler = new SubscribeHandler(subscribeId);
    this.connectionListener = createListener();
  }

  public void subscribe(Connection connection, final ConnCallback2 callback2) {
    final Connection oldConnection = this.connection;
    if (null != oldConnection) {   //重复订阅情况，取消订阅
      oldConnection.unregisterListener(connectionListener);
      channelSubscriber.unsubscribe((ConnCallback2) null);
      handler.unsubscribe(null);
    }

    Logger.info(logTag, "subscribe: " + subscribeId);
    this.connection = connection;
    // The listener is registered before the helpers start, so state changes during their start
    // still reach the handler.
    connection.registerListener(connectionListener);
    channelSubscriber.subscribe(connection, callback2);
    handler.subscribe(connection, null);
  }

  public void unsubscribe(ConnCallback2 callback2) {
    final Connection connection = this.connection;
    // Cleared before teardown, so an onStarting arriving meanwhile finds null and does not restart
    // the handler.
    this.connection = null;
    if (null != connection) {
      Logger.info(logTag, "unsubscribe: " + subscribeId);
      connection.unregisterListener(connectionListener);
      channelSubscriber.unsubscribe(callback2);
      handler.unsubscribe(null);
    } else {
      InkeConnException exception = new InkeConnException("no connection");
      Callbacks.notifyFail(callback2, 2002, exception, null);
    }
  }

  public final ConnStateListener createListener() {
    return new ConnStateListener() {
      @Override
      public void onStopped() {
        handler.unsubscribe(null);
      }

      @Override
      public void onStarting() {
        Connection connection = ConnectionSubscriber.this.connection;
        if (null != connection) {
          handler.subscribe(connection, null);
        }
      }

      @Override
      public void onLogoutSuccess() {
        handler.unsubscribe(null);
      }

      @Override
      public void onUserEvent(Object event) {
        if (event instanceof SubscribeResultEvent) {
          final SubscribeResultEvent resultEvent = (SubscribeResultEvent) event;
          final boolean success = resultEvent.success;
          final String subscribeId = resultEvent.subscribeID;
          // Only subscribe and resubscribe results count; an unsubscribe result, even a successful
          // one, leaves the handler running.
          final boolean myActionResult = SubscribeParams.subscribeAction.equals(resultEvent.action) || SubscribeParams.resubscribeAction.equals(resultEvent.action);
          if (success && ConnectionSubscriber.this.subscribeId.equals(subscribeId) && myActionResult) {
            handler.unsubscribe(null);
          }
        }
      }
    };
  }
}
