/*
 * Lists chip kinds that CameraController.chip reports, serializable as plain Java objects.
 */
package app.camera

import java.io.Serializable

enum class ChipType : Serializable {
    None,
    MStar,
    AllWinnerV5,
    AllWinnerV536,
    ICatch,
    Ly,
    HiSi,
    JL,
    Amba,
    ;
}
