package com.quatenor.ascy.cmd.hisics

/**
 * One entry of the HiSi getdirfilelist.cgi JSON reply: the file path on the device, its size, its
 * create time ("yyyy/MM/dd HH:mm:ss") and its length.
 */
data class VideoFile(val path: String = "", val size: Long = 0, val create: String = "", val time: Long = 0)

/**
 * The JSON object that holds the filelist array.
 */
data class VideoFileList(val filelist: List<VideoFile> = emptyList())
