/*
 * Holds the file to upload; a missing file is logged at construction but the object is still
 * created.
 */
package app.network.request

import com.quavatro.ingkee.logger.IKLog
import java.io.File

/**
 * 封装文件上传 API 的请求参数
 */
open class FileParams(val file: File) {

    init {
        if (!file.exists()) {
            val message = "file $file not exist!!!"
            IKLog.e(IllegalArgumentException(message), message)
        }
    }
}
