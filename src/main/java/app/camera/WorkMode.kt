package app.camera

/**
 * Work mode of the case, with a device value.
 */
class WorkMode(
    val mode: CaseMode = CaseMode.CASE_MODE_NONE,
    val value: String = ""
) {
    /**
     * Labels mode as case and value as device.
     */
    override fun toString(): String = "WorkMode(case=$mode,device=$value)"
}
