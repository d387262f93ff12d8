package app.radar.detect.result

import com.wellara.luban.radar.core.icmp.IcmpPingResultEntity

/**
 * The system ping's output as a radar result: the parsed entity, and code 0 when a reply came back, else 500 with
 * the reason (no output at all, or no reply).
 */
class PingResult(val entity: IcmpPingResultEntity?, val respCode: Int, val respErrorMsg: String) {
    companion object {
        @JvmStatic
        fun parse(output: String): PingResult {
            if (output.isBlank()) {
                return PingResult(null, 500, "ping produced no output")
            }
            val entity = IcmpPingResultEntity.parse(output)
            return if (entity.received > 0) PingResult(entity, 0, "")
            else PingResult(entity, 500, "no reply: ${entity.transmitted} packets transmitted, 0 received")
        }
    }
}
