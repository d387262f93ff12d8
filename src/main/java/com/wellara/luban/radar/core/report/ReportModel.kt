/*
 * One probe outcome as a flat record. Each detect task fills every field through apply and passes
 * it to ReportManager.report. @Track marks it as a normal-priority, non-real-time quality event.
 */
package com.wellara.luban.radar.core.report

import androidx.annotation.Keep
import com.quavatro.ingkee.tracker.annotation.Track
import com.quavatro.ingkee.tracker.model.LogType
import com.quavatro.ingkee.tracker.model.TrackerPriority

@Track(md_etype = LogType.Quality, md_eid = "luban_dial_radar", md_priority = TrackerPriority.Normal, isRealTime = false)
@Keep
class ReportModel {
    var mode: String = ""
    var task_id: String = ""
    var dial_radar_name: String = ""
    var host: String = ""
    var resp_code: Int = 0
    var resp_error_msg: String = ""
    /**
     * Holds the probe-specific result serialized as JSON by the detect task that built this
     * record.
     */
    var radar_data: String? = null
    var start_time: Long = 0
    var end_time: Long = 0

}
