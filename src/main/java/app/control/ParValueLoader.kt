/*
 * Reads one camera setting named by key and shows it on the view. Each branch sends a query
 * through the camera controller, parses the reply with Tools.parseData and takes its value field.
 * snap_mode and snap_cnt also store that value in planTime and planNumber. Any other key does
 * nothing.
 */
package app.control

import app.camera.CaseMode
import app.device.DeviceLocator
import com.quatenor.ascy.cmd.hisics.Tools

suspend fun parValueLoader(key:String,viewModel: ControlFirstGenerationViewModel){
    when (key) {
        "snap_mode" -> {
            val ret = DeviceLocator.getCameraController(viewModel).getMainParValue("getcommparam.cgi?", "type=LAPSETIME")
            // A failed or empty reply leaves both the view and the stored value unchanged, while a
            // reply with no value field stores and shows an empty string.
            if (ret.isSuccess && ret.data.isNotEmpty()) {
                val params = Tools.parseData(ret.data)
                val value = params["value"] ?: ""
                viewModel.planTime = value
                viewModel.view.showInfo(key, value)
            }
        }

        "snap_cnt" -> {
            val ret = DeviceLocator.getCameraController(viewModel).getMainParValue("getcommparam.cgi?", "type=LAPSEQUANTILY")
            if (ret.isSuccess && ret.data.isNotEmpty()) {
                val params = Tools.parseData(ret.data)
                val value = params["value"] ?: ""
                viewModel.planNumber = value
                viewModel.view.showInfo(key, value)
            }
        }

        "brightness" -> {
            val workMode = viewModel.workMode
            var modeStr = "PHOTO"

            // Brightness is asked for per work mode: video asks for NORM_REC, and every other mode
            // asks for PHOTO.
            if (workMode == CaseMode.CASE_MODE_VIDEO) {
                modeStr = "NORM_REC"
            }
            val ret = DeviceLocator.getCameraController(viewModel).getMainParValue(
                "getcamparam.cgi?",
                "type=BRIGHTNESS&-workmode=$modeStr"
            )
            if (ret.isSuccess && ret.data.isNotEmpty()) {
                val params = Tools.parseData(ret.data)
                // A missing value here is only shown as empty, and nothing is stored.
                val value = params["value"]
                viewModel.view.showInfo(key, value ?: "")
            }
        }
    }
}
