/*
 * Internal type-use marker that exists only in source code.
 */
package parcelize

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
internal annotation class SourceTypeUseMarker
