/*
 * Internal class marker kept in compiled output but hidden from reflection.
 */
package parcelize

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
internal annotation class BinaryClassMarker
