/*
 * Parses the sanitized listing JSON with Gson into a VideoFileList and returns its filelist
 * entries.
 */
@file:JvmName("HiSiMediaFilesConverterKt")

package com.quatenor.ascy.cmd.hisics

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun parseVideoJson(json: String): List<VideoFile> {
    val listType = object : TypeToken<VideoFileList>() {}.type
    val result = Gson().fromJson<VideoFileList>(json, listType)
    return result.filelist
}
