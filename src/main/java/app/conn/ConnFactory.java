/*
 * Builds the Connection that a ConnController wraps, passing it the lists of state, send and event
 * listeners.
 */
package app.conn;

import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.dispatch.Listener;
import g.t.m.a.c.d.state.ConnStateListener;

import java.util.List;

public interface ConnFactory {

    Connection create(List<ConnStateListener> addConnListener, List<Listener> addSendListener, List<ConnEventListener> addEventListener);
}
