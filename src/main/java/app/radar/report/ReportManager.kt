package app.radar.report

import com.quavatro.ingkee.tracker.Trackers
import com.wellara.luban.radar.core.report.ReportModel

/**
 * Sends each probe result as a tracked record (luban_dial_radar, quality) through the tracker.
 */
object ReportManager {
    @JvmStatic
    fun report(model: ReportModel) {
        Trackers.getInstance().sendTrackData(model)
    }
}
