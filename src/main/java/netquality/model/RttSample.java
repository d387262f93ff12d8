package netquality.model;

/**
 * The round trip of one HTTP call: rtt and cwt (the wait before the request left) in milliseconds, speed in KiB,
 * and the response or error code.
 */
public class RttSample extends RttReport {
    public final double speed;
    public final double cwt;
    public int code;

    public RttSample(double rtt, double speed, double cwt) {
        super(rtt);
        this.speed = speed;
        this.cwt = cwt;
    }
}
