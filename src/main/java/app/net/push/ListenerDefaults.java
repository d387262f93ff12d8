/*
 * No-op static defaults for the login and logout callbacks of IConnStateListener; each ignores its
 * arguments.
 */
package app.net.push;

import com.wellara.luban.comm.api.IConnStateListener;

public final class ListenerDefaults {

    public static void onLoginDefault(IConnStateListener listener, long cookie) {
    }

    public static void onLogoutDefault(IConnStateListener listener) {
    }
}
