/*
 * Holds one camera menu entry: id, title, selected value and options.
 */
package app.camera2

/**
 * Menu相关数据类
 */
class MenuItem{
    var id = ""
    var title = ""
    var selected = ""
    var options : Array<MenuOption> = arrayOf()
}
