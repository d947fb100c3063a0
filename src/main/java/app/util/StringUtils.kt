/*
 * Provides string helpers for testing several substrings at once and for cutting text around
 * delimiters.
 */
package app.util

/**
 * Checks every element without stopping early. An empty set gives false, and an empty string
 * element always matches.
 */
inline fun CharSequence.containsAny(other: Set<String>, ignoreCase: Boolean = false): Boolean {
    var found = false
    for (it in other)
        if (found || contains(it, ignoreCase))
            found = true
    return found
}

inline fun CharSequence.containsAny(vararg other: String, ignoreCase: Boolean = false): Boolean {
    var found = false
    for (it in other)
        if (found || contains(it, ignoreCase))
            found = true
    return found
}

inline infix fun String.substringBefore(char: String): String {
    return substringBetween("", char)
}

inline infix fun String.substringAfter(char: String): String {
    return substringBetween(char, "")
}

/**
 * An empty delimiter stands for the string's start or end. For example, "a[b]c" between "[" and
 * "]" gives "b", and a missing delimiter gives "".
 */
fun String.substringBetween(start: String, end: String): String {
    val x = if (start.isEmpty()) 0 else indexOf(start)
    if (x < 0)
        return ""

    val y = if (end.isEmpty()) length else indexOf(end, x + start.length)
    if (y < 0)
        return ""

    val range = (x + start.length)..(y - 1)
    return substring(range)
}
