package com.quavatro.iknetevaluator;

/** One measured round trip, in milliseconds. */
public class RttReport {
    public final double rtt;

    public RttReport(double rtt) {
        this.rtt = rtt;
    }
}
