package app.camera2

import app.http.HttpClient
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_PHOTO
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_VIDEO

import com.quatenor.ascy.cmd.case_.Media

import java.io.File
import java.text.SimpleDateFormat

internal class MediaConverter(private val host:String):HttpClient.Converter<List<Media>>{
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    override fun onConvert(content: String?): List<Media> {
        val xml = content ?: return emptyList()
        val document = Jsoup.parse(xml)

        // The check runs on the raw text, so the marker must appear exactly as "<Photo>".
        val isPhoto = xml.indexOf("<Photo>") != -1

        val result = mutableListOf<Media>()
        document.getElementsByTag("file").forEach {
            val media = parseMedia(it)?:return@forEach
            // a video inside a photo listing discards the whole result
            if(media.type == MEDIA_TYPE_VIDEO && isPhoto) return emptyList()
            result.add(media)
        }
        return result
    }

    private fun parseMedia(element: Element):Media?{
        val name = element.selectFirst("name")?.text() ?: ""
        val type = getMediaType(name)
        if(type == -1)return null
        return Media().apply {
            // host is prepended directly, so name must already carry any leading slash; the
            // thumbnail path is joined the same way.
            val path = host + name
            this.path = path
            source = path
            fileName = extractFileName(path)
            this.type = type
            // videos get their thumbnail from a separate path
            thumbUrl = if(this.type == MEDIA_TYPE_VIDEO) host + buildThumbPath(name) else source
            for(item in element.children()) {
                when (item.tagName()) {
                    "time" -> date = parseDate(item.text())
                    "size" -> size = item.text().toLongOrNull() ?: 0
                    "format" -> {
                        val time = item.attr("time")
                        // A missing or non-numeric time attribute becomes 0.1, which is then
                        // raised to at least 1 and truncated: "" gives 1, and "12.7" gives 12.
                        duration = (time.toFloatOrNull() ?: 0.1f).coerceAtLeast(1f).toInt()
                    }
                }
            }
        }


    }
    fun extractFileName(path: String): String {
        val separatorIndex = path.lastIndexOf(File.separatorChar)
        return if (separatorIndex == -1) {
            path // 如果没有分隔符，返回整个路径
        } else {
            path.substring(separatorIndex + 1) // 返回最后一个分隔符后面的内容
        }
    }

    private fun buildThumbPath(name: String):String{
        println("nanananem=$name")
        return "/thumb$name"
    }

    // 2 = video, 1 = photo, -1 = unsupported
    private fun getMediaType(name: String):Int{

        // The extension match ignores case, so "A.MP4" counts as a video while "a.jpeg" is
        // unsupported.
        when(name.substringAfterLast(".").lowercase()){
            "ts", "mov", "mp4" -> return MEDIA_TYPE_VIDEO
            "jpg" -> return MEDIA_TYPE_PHOTO
        }
        return -1
    }

    private fun parseDate(time: String):Long{
        return try{
            // Dates must match yyyy-MM-dd HH:mm:ss; any text that cannot be parsed yields 0.
            dateFormat.parse(time.trim()).time
        }catch(e: Exception){
            0
        }
    }
}
