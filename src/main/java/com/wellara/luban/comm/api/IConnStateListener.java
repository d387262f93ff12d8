package com.wellara.luban.comm.api;

import app.net.push.ListenerDefaults;

/**
 * The long link's login state, for the SDK's users (LuBanComm.addConnStateListener).
 */
public interface IConnStateListener {
    default void onLogin(long uid) {
        ListenerDefaults.onLoginDefault(this, uid);
    }

    default void onLogout() {
        ListenerDefaults.onLogoutDefault(this);
    }
}
