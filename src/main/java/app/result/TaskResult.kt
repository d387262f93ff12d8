package app.result

/**
 * Task result
 */
class TaskResult(
    // 状态: 成功, 失败
    var success: Boolean,
    // 成功时: 结果文件路径
    var filePath: String?,
    // 失败时: 错误信息
    var errorMessage: String?,
) {
    fun toMap(): HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>()
        map["isSuccess"] = success

        map["filePath"] = filePath
        map["errorMessage"] = errorMessage

        return map
    }
}
