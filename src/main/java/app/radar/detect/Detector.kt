package app.radar.detect

interface Detector {

    fun type(): String

    /**
     * 发起探测
     *
     * @param address 探测域名（或 IP）
     * @param callback 回调
     */
    fun start(address: String, callback: DetectCallback)

    /**
     * 停止探测
     */
    fun stop()
}
