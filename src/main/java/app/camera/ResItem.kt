package app.camera

/**
 * Resource item with name, index, size and rate.
 */
data class ResItem(
    var name: String = "",
    var index: String = "",
    var size: String = "",
    var rate: String = ""
)
