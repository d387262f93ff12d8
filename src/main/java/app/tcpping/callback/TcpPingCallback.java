/*
 * Receives one outcome per TCP ping; both outcomes carry a report with round-trip stats.
 */
package app.tcpping.callback;

import com.wellara.luban.tcpping.callback.TcpPingReport;

public interface TcpPingCallback {

    void onSuccess(TcpPingReport report);

    void onFailure(int errCode, String errMsg, Throwable cause, TcpPingReport report);
}
