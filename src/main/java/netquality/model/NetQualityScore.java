package netquality.model;

/**
 * The network's quality from the recent round trips: delay and stability scores, 0 (worst) to 100.
 */
public class NetQualityScore {
    public final int delayScore;
    public final int stabilityScore;
    /** The status as a level: 0 good (or unknown), 1 normal, 2 bad. */
    public final int level;

    public NetQualityScore(int delayScore, int stabilityScore) {
        this.delayScore = delayScore;
        this.stabilityScore = stabilityScore;
        String status = netStatus();
        this.level = "bad".equals(status) ? 2 : "normal".equals(status) ? 1 : 0;
    }

    /** "unknown" before any sample, then "good", "normal" or "bad" by the lower of the two scores. */
    public String netStatus() {
        if (delayScore < 0) {
            return "unknown";
        }
        int score = Math.min(delayScore, stabilityScore);
        return score >= 80 ? "good" : score >= 50 ? "normal" : "bad";
    }
}
