package com.wellara.luban.tcpping.callback;

/**
 * The outcome of one tcp ping: success, the code (0, the server's rescode or a connection error code), the error text
 * and the data, the RTT statistics (RttCalculator.RttStats) when the ping was sent.
 */
public class TcpPingReport {
    public boolean success;
    public int code;
    public String errorMsg = "";
    public Object data;

    @Override
    public String toString() {
        return "TcpPingReport{success=" + success + ", code=" + code + ", errorMsg='" + errorMsg + "', data=" + data + '}';
    }
}
