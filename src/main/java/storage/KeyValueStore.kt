package storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * Small persistent key-value store on SharedPreferences. init must run before last/put.
 */
object KeyValueStore {
    private lateinit var prefs: SharedPreferences
    private var logging = false

    fun init(context: Context): KeyValueStore {
        prefs = context.getSharedPreferences("key_value_store", Context.MODE_PRIVATE)
        return this
    }

    /** Logs every read and write from now on. */
    fun initLogger(): KeyValueStore {
        logging = true
        return this
    }

    /** The value last put under key, or default. */
    fun last(key: String, default: Int): Int {
        val value = prefs.getInt(key, default)
        if (logging) Log.d("KeyValueStore", "last $key = $value")
        return value
    }

    fun put(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
        if (logging) Log.d("KeyValueStore", "put $key = $value")
    }
}
