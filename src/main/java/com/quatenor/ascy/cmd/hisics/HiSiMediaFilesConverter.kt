/*
 * Converts the device's JSON file listing into Media items. Control characters are stripped and
 * the JSON is parsed into VideoFile entries. Each entry then gets a full URL built from host, a
 * type from its path, a timestamp and a thumbnail path.
 */
package com.quatenor.ascy.cmd.hisics

import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_PHOTO
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_VIDEO
import com.quatenor.ascy.cmd.case_.Media

import app.http.HttpClient.Converter

import java.io.File
import java.text.SimpleDateFormat

internal class HiSiMediaFilesConverter(private val host: String) : Converter<List<Media>> {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val dateFormat2 = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")

    private fun getThumbUrl(name: String) : String {
        println("nanananem=" + name)
        return "/thumb" + name
    }

    /**
     * Expects the yyyy/MM/dd HH:mm:ss pattern, and any text that fails to parse gives 0.
     */
    private fun toTimestamp(date: String) : Long {
        return try {
            dateFormat2.parse(date.trim().toString()).time
        } catch (ex: Exception) {
            0
        }
    }

    /**
     * Returns the text after the last separator, or the whole string when there is none, so
     * host/SD/VIDEO/a.MP4 gives a.MP4.
     */
    fun getFileName(path: String): String {
        val lastIndex = path.lastIndexOf(File.separatorChar)
        return if (lastIndex == -1) path else path.substring(lastIndex + 1)
    }

    /**
     * 将文件路径的后缀名替换为新的扩展名。
     *
     * @param filePath 原始文件路径
     * @param newExtension 新的扩展名（例如 `.THM`）
     * @return 替换后的文件路径
     */
    fun replaceExtension(filePath: String, newExtension: String): String {
        // 查找最后一个 "." 的位置
        val lastDotIndex = filePath.lastIndexOf(".")

        // 如果没有 "."，直接返回原路径
        if (lastDotIndex == -1) return filePath

        // 替换后的路径
        return filePath.substring(0, lastDotIndex) + newExtension
    }


    /**
     * Removes characters 0x00 to 0x1F anywhere in the text, including newlines and tabs, and also
     * inside JSON strings.
     */
    fun sanitizeJson(json: String): String {
        // 删除所有非法字符（ASCII 控制字符）
        return json.replace(Regex("[\\x00-\\x1F]"), "")
    }


    override fun onConvert(content: String?): List<Media> {
        if(content == null) {
            return emptyList()
        }
        if (content.isEmpty()) {
            return emptyList()
        }

         println("ashfiasufkghuifgb 11  =" + content.isEmpty() + " =" + content.isEmpty())

        val videoFileList = parseVideoJson(sanitizeJson(content))
        val list = mutableListOf<Media>()

        for (videoFile in videoFileList) {
            // An entry is null when the JSON array holds a null, and such entries are skipped.
            if (videoFile == null) {
                continue
            }
            println("sfgusuydfsy =" + videoFile)
            Media().apply {
                // host is prepended with no separator added, and the same full URL serves as both
                // path and source.
                path = host + videoFile.path
                source = path
                fileName = getFileName(path)
                // 路径包含 /VIDEO/ 的为录像，其余为图片
                type = if (videoFile.path.contains("/VIDEO/")) MEDIA_TYPE_VIDEO else MEDIA_TYPE_PHOTO
                size = videoFile.size
                date = toTimestamp(videoFile.create)
                duration = videoFile.time.toInt()
                // The thumbnail sits beside the file with its extension swapped, so .../a.MP4
                // becomes .../a.THM.
                thumbUrl = replaceExtension(path, ".THM")
            }.also {
                list += it
            }
        }

        return list
    }
}
