/*
 * Internal property marker that exists only in source, not compiled output.
 */
package parcelize

@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
internal annotation class SourceOnlyMarker
