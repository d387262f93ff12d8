/*
 * Integer state read through range checks. Starting, handshaking, login-pending and login-active
 * are the nested bands 3–6, 4–6, 5–6 and 6; alive is 2–6, idle is 0 and shut down is 8.
 */
package app.conn;

public class ConnState {

    public volatile int state = 0;  // 连接状态, 充当状态机功能


    public void setState(int state) {
        this.state = state;
    }


    public boolean isStarting() {
        return state >= 3 && state < 7;
    }


    public boolean isHandshaking() {
        return state >= 4 && state < 7;
    }


    public boolean isLoginPending() {
        return state >= 5 && state < 7;
    }

    public boolean isLoginActive() {
        return state >= 6 && state < 7;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isShutdown() {
        return state == 8;
    }

    public boolean isAlive() {
        return state >= 2 && state < 7;
    }
}
