/*
 * Holds one selectable option of a menu entry: id and display title.
 */
package app.camera2

class MenuOption(
    val id: String,
    val title: String
)
