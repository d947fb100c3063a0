/*
 * Runs a block inside a named trace section; the finally block calls endSection even if the block
 * throws, keeping begin and end paired.
 */
package app.extensions

import androidx.core.os.TraceCompat

@Deprecated(
    message = "Use androidx.tracing.Trace instead",
    replaceWith = ReplaceWith("trace(sectionName)", "androidx.tracing.trace")
)

inline fun <T> trace(sectionName: String, block: () -> T): T {
    TraceCompat.beginSection(sectionName)
    try {
        return block()
    } finally {
        TraceCompat.endSection()
    }
}
