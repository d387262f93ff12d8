package com.quavatro.iknetevaluator;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Rates the network from the last round trips the long connection measured.
 */
public final class IkNetQualityEvaluator {
    private static final IkNetQualityEvaluator instance = new IkNetQualityEvaluator();
    private static final int WINDOW = 10;

    private final Deque<Double> rtts = new ArrayDeque<>();

    public static IkNetQualityEvaluator getInstance() {
        return instance;
    }

    public synchronized void updateRttReport(RttReport report) {
        rtts.addLast(report.rtt);
        if (rtts.size() > WINDOW) {
            rtts.removeFirst();
        }
    }

    public synchronized NetQualityScore getNetQuality() {
        if (rtts.isEmpty()) {
            return new NetQualityScore(100, 100, 0);
        }
        double sum = 0;
        double min = Double.MAX_VALUE;
        double max = 0;
        for (double rtt : rtts) {
            sum += rtt;
            min = Math.min(min, rtt);
            max = Math.max(max, rtt);
        }
        double average = sum / rtts.size();
        int score = (int) Math.max(0, 100 - average / 100);
        int stability = (int) Math.max(0, 100 - (max - min) / 100);
        int level = average < 300 ? 0 : average < 1000 ? 1 : 2;
        return new NetQualityScore(score, stability, level);
    }

    /** How long requests wait locally: the latest round trip, in milliseconds. */
    public synchronized double getLocalCongestionScore() {
        return rtts.isEmpty() ? 0 : rtts.peekLast();
    }
}
