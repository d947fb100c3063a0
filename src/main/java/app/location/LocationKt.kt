/*
 * Inline extension functions that return a Location's latitude and longitude as Double values.
 */
package app.location

import android.location.Location

inline fun Location.latitude(): Double = latitude

inline fun Location.longitude(): Double = longitude
