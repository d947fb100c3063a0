/*
 * Builds a Bundle from key and value pairs by choosing the typed put method that matches each
 * value's runtime class, and throws IllegalArgumentException for types a Bundle cannot hold.
 */
package app.extensions

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
    // Sized to the pair count as a capacity hint.
    val bundle = Bundle(pairs.size)
    for (pair in pairs) {
        val value = pair.second
        val key = pair.first
        when (value) {
            // A null value is stored as a null String, which still records the key.
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Short -> bundle.putShort(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is Array<*> -> {
                // componentType is the array's declared element type, not the type of its
                // contents, so an Array<Any> holding only strings matches no branch and throws.
                val valueType = value.javaClass.componentType!!
                when {
                    Parcelable::class.java.isAssignableFrom(valueType) -> {
                        bundle.putParcelableArray(key, value as Array<Parcelable>)
                    }
                    // String is tested before CharSequence so that string arrays use
                    // putStringArray instead of the more general CharSequence array.
                    String::class.java.isAssignableFrom(valueType) -> {
                        bundle.putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(valueType) -> {
                        bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    // Any other array whose element type is Serializable is stored whole as one
                    // Serializable, which Java arrays are.
                    Serializable::class.java.isAssignableFrom(valueType) -> {
                        bundle.putSerializable(key, value as Serializable)
                    }
                    else -> {
                        throw IllegalArgumentException("Illegal value array type ${valueType.canonicalName}" +
                                " for key \"$key\"")
                    }
                }
            }
            is Serializable -> bundle.putSerializable(key, value)
            else -> {
                // Reached only by values that match none of the cases above; Bundle.putSize and
                // putSizeF need API level 21.
                when {
                    value is IBinder -> {
                        bundle.putBinder(key, value)
                    }
                    value is Size -> {
                        bundle.putSize(key, value)
                    }
                    value is SizeF -> {
                        bundle.putSizeF(key, value)
                    }
                    else -> throw IllegalArgumentException("Illegal value type ${value.javaClass.canonicalName}" +
                                " for key \"$key\"")
                }
            }
        }
    }
    return bundle
}
