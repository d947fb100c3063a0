/*
 * Reads rows from Android's MediaStore and maps them into MediaItem records. The list methods each
 * pick a content URI and a query type from MediaQueryConstants and hand both to queryMedia.
 * queryMedia chooses the projection and selection by type, matches rows whose data path starts
 * with the given prefix, newest first, and builds one item per row. findMediaUri runs a similar
 * query for a single path and turns the newest match into a content URI in the video, audio or
 * generic files collection. Each query opens and closes its own cursor, and nothing is shared
 * between calls except the Context.
 */
package app.media

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

/**
 * Column indexes come from getColumnIndex and are used without checking, which is why lint's Range
 * check is suppressed for the class.
 */
@SuppressLint("Range")
class MediaQuery constructor(val context: Context) {
    /**
     * One query row: path comes from the data column, length is the size in bytes, date is the
     * date added in milliseconds, and duration is 0 unless the row is treated as video. uri is
     * only set on Android R and above, and mediaType stays -1 unless the row came from a TYPE_FILE
     * query.
     */
    data class MediaItem(
        val path: String,
        val name: String,
        val length: Long,
        val date: Long,
        val duration: Int,
        val isVideo: Boolean,
        var uri: Uri? = null,
        var mediaType: Int = -1,
    )

    /**
     * Images and videos together from the shared files collection, because the TYPE_ALL selection
     * keeps only media types 1 and 3.
     */
    fun listAllMedia(path: String): List<MediaItem> {
        val uri = MediaStore.Files.getContentUri("external")
        return queryMedia(context, uri, path, MediaQueryConstants.TYPE_ALL)
    }

    /**
     * Queried against the images collection with a plain path-prefix selection and no media_type
     * filter.
     */
    fun listImages(path: String): List<MediaItem> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return queryMedia(context, uri, path, MediaQueryConstants.TYPE_IMAGE)
    }

    fun listVideos(path: String): List<MediaItem> {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        return queryMedia(context, uri, path, MediaQueryConstants.TYPE_VIDEO)
    }

    /**
     * Rows of media types 0, 2 and 3 from the files collection; queryMedia decides isVideo for
     * each of these rows.
     */
    fun listFiles(path: String): List<MediaItem> {
        val uri = MediaStore.Files.getContentUri("external")
        // media_type=0：文件类型
        // media_type=1：图片类型
        // media_type=2：音频类型
        // media_type=3：视频类型
        return queryMedia(context, uri, path, MediaQueryConstants.TYPE_FILE)
    }

    /**
     * Returns a content URI for the row whose data column matches filePath, or null if nothing
     * matches or the query fails.
     */
    fun findMediaUri(
        filePath: String,
    ): Uri? {
        val uri = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED, // 日期
            MediaStore.MediaColumns.DISPLAY_NAME, // 文件名
            MediaStore.MediaColumns.SIZE, // 大小
            MediaStore.MediaColumns.MIME_TYPE, // 类型
            MediaStore.MediaColumns.DURATION,
            MediaStore.Files.FileColumns.MEDIA_TYPE, // 类型
        )
        // filePath is passed without a trailing %, so unlike queryMedia this is not a prefix
        // match. Only rows of media type 0, 2 or 3 can match, so the path of an image gives null.
        val selection =
            MediaQueryConstants.SELECTION_MEDIA_0_2_3

        val cursor = context.contentResolver.query(
            uri,
            projection,
            selection,
            arrayOf(filePath),
            MediaQueryConstants.SORT_DATE_ADDED_DESC
        )
        cursor?.use {
            try {
                // Only the first row is used; with the date_added desc order, that is the most
                // recently added match.
                if (cursor.moveToNext()) {
                    val mediaType =
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                    val id =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    println(" QUERY_TYPE_VIDEO_IN_ALL  mediaType=$mediaType  ")
                    // 根据媒体类型构建对应的 Uri
                    return when (mediaType) {
                        // Video and audio rows get a URI in their own collection, so a video row
                        // with id 42 becomes the video collection URI with 42 appended; any other
                        // type falls back to the files collection.
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> {
                            ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                id
                            )
                        }

                        MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO -> {
                            ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                id
                            )
                        }

                        else -> {
                            ContentUris.withAppendedId(
                                MediaStore.Files.getContentUri("external"),
                                id
                            )
                        }
                    }

                }
            } catch (e: Exception) {
                // A failed column read or any other error returns null, the same result as no
                // match.
                return null
            } finally {
                // use also closes the cursor; this extra close is wrapped in runCatching so an
                // error from close is swallowed.
                kotlin.runCatching { cursor.close() }
            }
        }
        return null
    }

    /**
     * Runs one MediaStore query and returns its rows as MediaItems; path is a prefix for the data
     * column and queryType is one of the TYPE_ codes. A null cursor gives an empty list, and an
     * exception partway through returns the rows read before it.
     */
    fun queryMedia(
        context: Context, uri: Uri,
        path: String,
        queryType: Int
    ): List<MediaItem> {
        // Only the TYPE_ALL and TYPE_FILE projections include MEDIA_TYPE, and only those plus
        // TYPE_VIDEO include DURATION. The reads below touch those columns only for the types that
        // project them.
        val projection = when (queryType) {
            MediaQueryConstants.TYPE_IMAGE -> arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
            )
            MediaQueryConstants.TYPE_ALL -> {
                arrayOf(
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_ADDED, // 日期
                    MediaStore.MediaColumns.DISPLAY_NAME, // 文件名
                    MediaStore.MediaColumns.SIZE, // 大小
                    MediaStore.MediaColumns.MIME_TYPE, // 类型
                    MediaStore.MediaColumns.DURATION,
                    MediaStore.Files.FileColumns.MEDIA_TYPE, // 类型
                )
            }
            MediaQueryConstants.TYPE_VIDEO -> arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
            )
            MediaQueryConstants.TYPE_FILE -> arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED, // 日期
                MediaStore.MediaColumns.DISPLAY_NAME, // 文件名
                MediaStore.MediaColumns.SIZE, // 大小
                MediaStore.MediaColumns.MIME_TYPE, // 类型
                MediaStore.MediaColumns.DURATION,
                MediaStore.Files.FileColumns.MEDIA_TYPE, // 类型
            )
            else -> arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE
            )
        }

        var list: MutableList<MediaItem> = mutableListOf()
        // A path such as /sdcard/DCIM becomes /sdcard/DCIM%, which matches every data value that
        // starts with it; an empty path becomes %, which matches any non-null path.
        val selectionArgs = if (path.isNotEmpty()) { // 按路径前缀匹配
            arrayOf("$path%")
        } else { // 查所有
            arrayOf("%")
        }

        // TYPE_ALL and TYPE_FILE add a media_type filter; every other type relies on the
        // collection URI alone to choose the kind of media.
        val selection = if (queryType == MediaQueryConstants.TYPE_ALL) {
            MediaQueryConstants.SELECTION_MEDIA_1_OR_3
        } else if (queryType == MediaQueryConstants.TYPE_FILE) {
            MediaQueryConstants.SELECTION_MEDIA_0_2_3
        } else {
            MediaStore.Files.FileColumns.DATA + " like ?"
        }
        val cursor = context.contentResolver.query(
            uri, projection, selection,
            selectionArgs,
            MediaQueryConstants.SORT_DATE_ADDED_DESC
        ) ?: return emptyList()
        cursor.use {
            try {
                // Declared outside the loop, so for queries other than TYPE_FILE mediaType stays
                // -1 on every row; fileUri is reassigned for each row on R and above and stays
                // null below R.
                var mediaType = -1
                var fileUri: Uri? = null
                while (it.moveToNext()) {
                    // isVideo and duration are worked out per row
                    var isVideo =
                        queryType == MediaQueryConstants.TYPE_VIDEO || queryType == MediaQueryConstants.TYPE_FILE
                    var duration: Int = 0
                    val id =
                        it.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                    val path =
                        it.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                    val dateAdded =
                        it.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED))
                    // DATE_ADDED is in seconds, so multiplying by 1000 gives milliseconds; for
                    // example, 1700000000 becomes 1700000000000.
                    var date = dateAdded * 1000
                    val name =
                        it.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                    val length =
                        it.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                    // Stored so the item carries the real media type and the URI choice below can
                    // branch on it.
                    if (queryType == MediaQueryConstants.TYPE_FILE) {
                        mediaType =
                            it.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                    }

                    if (queryType != MediaQueryConstants.TYPE_ALL) {
                        if (queryType == MediaQueryConstants.TYPE_FILE) {
                            run {
                                // For TYPE_FILE, isVideo starts true. A row of media type 0 or 2
                                // counts as video only when its name ends in .mp4 in any case, so
                                // a type 2 clip.MP4 stays true and song.mp3 becomes false, while
                                // type 3 rows stay true.
                                val mediaType = it.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                                println(" QUERY_TYPE_VIDEO_IN_ALL  mediaType=$mediaType  ")
                                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_NONE || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                                    isVideo = name.endsWith(".mp4", true)
                                }
                            }
                        }
                    } else {
                        run {
                            // For TYPE_ALL, only rows of media type 3 count as video, so image
                            // rows never read a duration.
                            val mediaType =
                                it.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                            println(" QUERY_TYPE_ALL  mediaType=$mediaType  ")
                            isVideo =
                                mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                        }
                    }
                    // Duration is read only for rows flagged as video; for TYPE_VIDEO that is
                    // every row, and for TYPE_IMAGE none.
                    if (isVideo) {
                        duration =
                            cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION))
                    }

                    // Below Android R no content URI is built, and items carry a null uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Because mediaType is only read for TYPE_FILE, other queries always take
                        // the else branch and append the id to the query URI itself, so listVideos
                        // rows get URIs in the video collection.
                        fileUri = when (mediaType) {
                            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> {
                                ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    id
                                )
                            }

                            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO -> {
                                ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    id
                                )
                            }

                            else -> {
                                ContentUris.withAppendedId(uri, id)
                            }
                        }
                    }
                    val mediaItem = MediaItem(path, name, length, date, duration, isVideo, fileUri, mediaType)
                    list.add(mediaItem)
                }
            } catch (e: Exception) {
                // stop reading and keep the rows read so far
            } finally {
                // Same guarded second close as in findMediaUri; use closes the cursor as well.
                kotlin.runCatching { it.close() }
            }
        }
        return list
    }
}
