/*
 * Closed set of event types passed to observers through CaseController.dispatchEvent, each
 * carrying its own payload; because the class is sealed, a when over CaseEvent can cover all ten
 * subclasses without an else branch.
 */
package app.camera

/**
 * 相机事件的抽象类
 */
sealed class CaseEvent {

    class ShutterResultEvent(
        val result: ShutterResult
    ) :
        CaseEvent()

    class ResolutionEvent(val value: String, val mode: Int) : CaseEvent()

    class BatteryEvent(val level: Int) : CaseEvent()

    class SpeedEvent(val speed: String) : CaseEvent()

    class MapEvent(val map: HashMap<String, String>) : CaseEvent()

    class DataEvent(val event: Int, val data: String? = null) : CaseEvent()

    class CountEvent(val count: Int) : CaseEvent()

    class VideoSizeEvent(val size: String?) : CaseEvent()

    class PhotoSizeEvent(val size: String?) : CaseEvent()
    class InfoEvent(val info: String?) : CaseEvent()

}
