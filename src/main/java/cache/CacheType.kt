/*
 * Names how item views are cached; HASH_MAP is the default.
 */
package cache

public enum class CacheType {

    SPARSE_ARRAY,

    HASH_MAP,

    NO_CACHE;

    companion object {

        /**
         * 获取默认值
         */
        val DEFAULT: CacheType = HASH_MAP
    }
}
