package netquality.model;

/**
 * One round-trip time, in milliseconds, for IkNetQualityEvaluator.
 */
public class RttReport {
    public final double rtt;

    public RttReport(double rtt) {
        this.rtt = rtt;
    }
}
