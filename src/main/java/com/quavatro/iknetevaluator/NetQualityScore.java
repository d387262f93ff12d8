package com.quavatro.iknetevaluator;

/**
 * The network quality: score (0-100, higher is better), stability (0-100) and level (0 good, 1 fair, 2 poor).
 */
public class NetQualityScore {
    public final int score;
    public final int stability;
    public final int level;

    public NetQualityScore(int score, int stability, int level) {
        this.score = score;
        this.stability = stability;
        this.level = level;
    }

    public String getNetStatus() {
        return level == 0 ? "good" : level == 1 ? "fair" : "poor";
    }
}
