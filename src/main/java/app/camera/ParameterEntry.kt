/*
 * Holds one name-value setting with a mutable caption, empty by default.
 */
package app.camera

data class ParameterEntry(

    // 配置项名称
    val name: String,

    // 配置值
    val value: String,

    // 配置项标题
    var caption:String=""

) {
    /**
     * Overrides the data-class default output, labelling it Entry.
     */
    override fun toString(): String {
        return "Entry(name=$name, value=$value, caption=$caption)"
    }
}
