/*
 * Adds upload start and progress notifications on top of the DataCallback success and failure
 * results.
 */
package app.network.callback

interface ProgressCallback<T> : DataCallback<T> {
    fun onProgress(bytesRead: Long, totalBytes: Long, isDone: Boolean, progress: Int)
    fun onStart()
}
