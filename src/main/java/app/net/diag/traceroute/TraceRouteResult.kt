package app.net.diag.traceroute

/**
 * The hops of a traceroute run: each hop line of the output (" 1  localhost (127.0.0.1)  0.020 ms ..."), in order.
 */
class TraceRouteResult(val hops: List<String>) {

    /** One hop per line, each ending in a line break. */
    fun text(): String = hops.joinToString("") { "$it\n" }

    companion object {
        private val HOP = Regex("^\\s*\\d+\\s+.*")

        @JvmStatic
        fun parse(output: String): TraceRouteResult = TraceRouteResult(output.lines().filter { HOP.matches(it) })
    }
}
