/*
 * Internal marker for classes and properties, repeatable, discarded after compilation.
 */
package parcelize

@Repeatable
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
internal annotation class RepeatableMarker
