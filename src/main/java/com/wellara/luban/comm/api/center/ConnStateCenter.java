/*
 * Fans out the client's login and logout callbacks to every registered IConnStateListener, passing
 * the login event's uid to onLogin.
 */
package com.wellara.luban.comm.api.center;

import com.wellara.luban.comm.api.IConnStateListener;

import app.sdk.link.client.conn.core.util.ByteUtil;
import app.net.login.events.LoginResultEvent;
import g.t.m.a.c.d.state.ConnStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnStateCenter implements ConnStateListener {
    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch is iterating without a
     * ConcurrentModificationException.
     */
    public final List<IConnStateListener> mConnStateListeners = new CopyOnWriteArrayList<>();

    /**
     * The contains check keeps the same listener from being added twice, so it is notified once
     * per event.
     */
    public void addConnStateListener(IConnStateListener l) {
        if (mConnStateListeners.contains(l)) {
            return;
        }
        mConnStateListeners.add(l);
    }

    public List<IConnStateListener> getConnStateListeners() {
        return mConnStateListeners;
    }

    @Override
    public void onLoginSuccess(final LoginResultEvent event) {
        ByteUtil.forEach(mConnStateListeners, listener -> listener.onLogin(event.uid));
    }

    @Override
    public void onLogoutSuccess() {
        ByteUtil.forEach(mConnStateListeners, listener -> listener.onLogout());
    }

    public void removeConnStateListener(IConnStateListener l) {
        mConnStateListeners.remove(l);
    }
}
