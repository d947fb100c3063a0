/*
 * Converts between Kotlin and java.time durations through whole seconds plus nanoseconds, e.g. 1.5
 * s becomes 1 s and 500,000,000 ns.
 */
package time

import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds

fun Duration.toJavaDuration(): java.time.Duration =
    java.time.Duration.ofSeconds(
        inWholeSeconds,
        toComponents { _, nanoseconds -> nanoseconds }.toLong() // 纳秒部分，不含秒
    )

fun java.time.Duration.fromJavaDuration(): Duration =
    seconds.seconds + nano.nanoseconds
