package event

/**
 * EventBus event between views and screens. Code 5: a single tap on the live view (ZoomTranslateDoubleTapController),
 * which the control screens answer by showing or hiding their overlays.
 */
data class MessageEvent<T>(val code: Int, val data: T? = null)
