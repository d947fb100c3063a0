package cache

/**
 * ItemView 缓存标记声明
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Cache(val cache: CacheType = CacheType.HASH_MAP)
