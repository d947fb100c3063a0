/*
 * Query type codes, plus the SQL selection and sort strings that MediaQuery passes to MediaStore
 * queries.
 */
package app.media

object MediaQueryConstants {
    const val TYPE_ALL = 1
    const val TYPE_VIDEO = 2
    const val TYPE_IMAGE = 3
    const val TYPE_FILE = 4

    /**
     * Each selection takes one argument, a LIKE pattern for the _data column.
     */
    const val SELECTION_MEDIA_0_2_3: String =
        "_data like ? AND (media_type=0 OR media_type=2 OR media_type=3)"
    const val SELECTION_MEDIA_1_OR_3: String =
        "_data like ? AND (media_type=1 OR media_type=3)"
    const val SORT_DATE_ADDED_DESC: String = "date_added desc"
}
