package com.wellara.luban.traceroute

import app.net.diag.traceroute.TraceRouteResult

/**
 * Runs a traceroute given as a tracert command line (argv[0] is the program's name: "tracert -m 30 -q 3 host 60") on
 * the system's traceroute and reports to the callbacks set before: each output line as an update, then the hops on
 * success, or the exit code and the output on failure (code -1 when it could not run, or ran without a hop).
 */
object TraceRoute {
    private var callback = Builder()

    class Builder {
        internal var success: (TraceRouteResult) -> Unit = {}
        internal var failed: (Int, String) -> Unit = { _, _ -> }
        internal var update: (String) -> Unit = {}

        fun onTraceSuccess(block: (TraceRouteResult) -> Unit) {
            success = block
        }

        fun onTraceFailed(block: (Int, String) -> Unit) {
            failed = block
        }

        fun onTraceUpdate(block: (String) -> Unit) {
            update = block
        }
    }

    fun setCallback(block: Builder.() -> Unit) {
        callback = Builder().apply(block)
    }

    /** Blocks until the traceroute ends. */
    fun execute(args: Array<String>) {
        val callback = this.callback
        val output = StringBuilder()
        var process: Process? = null
        val code = try {
            process = ProcessBuilder(listOf("traceroute") + args.drop(1)).redirectErrorStream(true).start()
            process.inputStream.bufferedReader().forEachLine {
                output.append(it).append('\n')
                callback.update(it)
            }
            process.waitFor()
        } catch (e: Exception) {
            process?.destroy()
            callback.failed(-1, e.toString())
            return
        }
        val result = TraceRouteResult.parse(output.toString())
        when {
            code != 0 -> callback.failed(code, output.toString().trim())
            result.hops.isEmpty() -> callback.failed(-1, output.toString().trim())
            else -> callback.success(result)
        }
    }
}
