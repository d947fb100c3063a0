package app.camera

/**
 * Outcome of one camera command: code 0 means the camera accepted it, anything else (-1, an HTTP
 * status) means it failed. data holds what the reply parser made of the answer, or a default.
 */
class CommandResult<T>(val code: Int = -1, val data: T) {
    val isSuccess: Boolean get() = code == 0
}
