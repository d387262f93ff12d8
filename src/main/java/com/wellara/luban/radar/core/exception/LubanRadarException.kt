/*
 * Unchecked exception for this library's errors; each constructor passes its arguments straight to
 * RuntimeException, including the suppression and writable stack trace flags.
 */
package com.wellara.luban.radar.core.exception

class LubanRadarException : RuntimeException {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
    constructor(
        message: String?,
        cause: Throwable?,
        enableSuppression: Boolean,
        writableStackTrace: Boolean
    ) : super(message, cause, enableSuppression, writableStackTrace)
}
