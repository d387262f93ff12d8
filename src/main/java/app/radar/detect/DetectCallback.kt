package app.radar.detect

interface DetectCallback {

    /**
     * 探测结果
     *
     * @param result 探测结果内容
     */
    fun onResult(result: String)

    /**
     * 探测完成，结束时回调
     */
    fun onFinish()
}
