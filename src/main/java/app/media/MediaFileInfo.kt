package app.media

/**
 * Details of one camera file, as returned by getMediaFileInfo(url).
 */
data class MediaFileInfo(val size: Long, val duration: Int, val name: String)
