/*
 * Internal type-use marker kept in compiled output, hidden from reflection.
 */
package parcelize

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.BINARY)
internal annotation class TypeUseMarker
