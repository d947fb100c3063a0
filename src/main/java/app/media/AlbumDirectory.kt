package app.media

/**
 * One media folder on the camera's card; name is what getMediaFiles(directoryName, page) takes.
 */
data class AlbumDirectory(val name: String)
