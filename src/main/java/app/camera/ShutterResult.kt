/*
 * Holds a capture action's outcome and case mode, with errorCode defaulting to -1; toString leaves
 * out errorCode, progress, elapsed and detail.
 */
package app.camera

/**
 * Result from a shutter action.
 */
class ShutterResult(
    val action: CaptureAction,
    val success: Boolean,
    val mode: CaseMode,
    val errorCode: Int = -1
) {
    var progress: Int = 0
    var elapsed: Int = 0
    var detail: String = ""

    override fun toString(): String {
        return "ShutterResult[action=$action,success=$success,caseMode=$mode]"
    }
}
