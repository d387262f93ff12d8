package com.quavatro.iknetevaluator;

import android.app.Application;

import java.util.ArrayDeque;

import netquality.model.NetQualityScore;
import netquality.model.RttReport;
import netquality.model.RttSample;

/**
 * Scores the network from the last round trips that the HTTP calls and probes report. The delay score falls from 100
 * at a mean of 100 ms to 0 at 2000 ms; the stability score falls with the spread of the round trips around their
 * mean; the local congestion score with the time calls waited before they were sent.
 */
public final class IkNetQualityEvaluator {
    private static final int WINDOW = 20;
    private static final IkNetQualityEvaluator INSTANCE = new IkNetQualityEvaluator();

    private final ArrayDeque<Double> rtts = new ArrayDeque<>();
    private final ArrayDeque<Double> waits = new ArrayDeque<>();

    public static IkNetQualityEvaluator getInstance() {
        return INSTANCE;
    }

    /** Starts from no samples; the app is the process's. */
    public synchronized void init(Application application) {
        rtts.clear();
        waits.clear();
    }

    public synchronized void updateRttReport(RttReport report) {
        add(rtts, report.rtt);
        if (report instanceof RttSample) {
            add(waits, Math.max(0, ((RttSample) report).cwt));
        }
    }

    /** A delay score of -1 (status "unknown") until the first sample. */
    public synchronized NetQualityScore getNetQuality() {
        if (rtts.isEmpty()) {
            return new NetQualityScore(-1, -1);
        }
        double mean = mean(rtts);
        double variance = 0;
        for (double rtt : rtts) {
            variance += (rtt - mean) * (rtt - mean);
        }
        double deviation = Math.sqrt(variance / rtts.size());
        return new NetQualityScore(score(mean, 100, 2000), score(deviation / Math.max(mean, 1), 0.1, 1));
    }

    /** 100 while calls leave at once, 0 when they wait a second or more on average; 100 without samples. */
    public synchronized int getLocalCongestionScore() {
        return waits.isEmpty() ? 100 : score(mean(waits), 0, 1000);
    }

    private static void add(ArrayDeque<Double> window, double value) {
        window.addLast(value);
        if (window.size() > WINDOW) {
            window.removeFirst();
        }
    }

    private static double mean(ArrayDeque<Double> values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum / values.size();
    }

    /** 100 at or below best, 0 at or above worst, linear between. */
    private static int score(double value, double best, double worst) {
        if (value <= best) {
            return 100;
        }
        return value >= worst ? 0 : (int) Math.round(100 * (worst - value) / (worst - best));
    }
}
