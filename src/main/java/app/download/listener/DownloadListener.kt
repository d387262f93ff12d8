package app.download.listener

/**
 * onStart comes before any onProgress; progress is a 0 to 100 percentage of totalBytes.
 */
interface DownloadListener {
    /**
     * Returns called when the download starts successfully
     */
    fun onStart()

    /**
     * Returns called when a chunk gets downloaded
     * @param currentBytes Number of byte[] already downloaded
     * @param totalBytes Number of byte[] to be downloaded
     * @param done True if all the stream has been read
     * @param progress download progress 0 - 100
     */
    fun onProgress(currentBytes: Long, totalBytes: Long, done: Boolean, progress: Int)
}
