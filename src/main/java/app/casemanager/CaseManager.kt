/*
 * Holds the one active CaseController and swaps it according to the camera chip found behind the
 * Wi-Fi gateway. updateCase drives the swap on connection changes. switchCase releases the old
 * controller before it creates the next one, so a reference to currentCase kept across a switch
 * points at a released controller.
 */
package app.casemanager

import android.content.Context
import android.util.Log
import app.camera.CameraAddress
import app.camera.CaseController
import app.camera.ChipType
import app.camera2.MStarCase
import app.util.LogUtil
import com.drameria.common.net.wifi.WifiTools
import com.quatenor.ascy.cmd.hisics.HiSiCase

object CaseManager {

    private val noneCase = NoneCase()

    var currentCase: CaseController = noneCase
        private set

    // The case chip is recognised by the gateway IP of the connected Wi-Fi
    fun detectChip(context: Context, checkConnected: Boolean = true): ChipType {
        val tag = WifiTools.instance.getGatewayIp()
        if (tag == null) {
            return ChipType.None
        }
        LogUtil.logDebug("getCaseChipByRouteIp ip=$tag")
        return chipForIp(tag)
    }

    /**
     * Only the MStar address is recognised; any other IP, HiSi's included, yields None.
     */
    fun chipForIp(ip: String): ChipType = when(ip) {
        CameraAddress.ip -> ChipType.MStar
        else -> ChipType.None
    }

    fun ipForChip(chip: ChipType) = when (chip) {
        ChipType.MStar -> CameraAddress.ip
        else -> {""}
    }

    fun isNoneCase(): Boolean {
        return currentCase is NoneCase
    }

    fun resetCase() {
        switchCase(ChipType.None)
    }

    fun switchCase(chip: ChipType) {
        // When the chip is unchanged, the existing instance is kept and not released, so calling
        // switchCase(None) while on NoneCase does nothing.
        if (currentCase.chip == chip) {
            return
        }
        currentCase.release()
        currentCase = when(chip) {
            ChipType.MStar -> MStarCase()
            ChipType.HiSi -> HiSiCase()
            else -> noneCase
        }
        Log.d("CaseManager", "setCaseInstance=$chip")
    }

    fun updateCase(context: Context, connected: Boolean): Boolean {
        if (connected) {
            val chip = detectChip(context.applicationContext)
            // Returns true even when the detected chip equals the current one. A connected but
            // unrecognised gateway keeps the current case and returns false.
            if (chip != ChipType.None) {
                switchCase(chip)
                return true
            }
        }
        else if (!isNoneCase()) {
            switchCase(ChipType.None)
            return true
        }
        return false
    }
}
