/*
 * Turns a newline-separated text reply into an `MsProtocol.Reply`. A result code comes from the
 * lines, and only on code 0 are `key=value` lines collected into a map.
 */
package app.camera2

import app.http.HttpClient
import kotlin.text.split

class ReplyConverter : HttpClient.Converter<MsProtocol.Reply> {
    /**
     * A reply with fewer than 2 lines, or a first line of "709", gives -1. "OK" or "ok" among the
     * first five lines gives 0. Otherwise the first line is parsed as an int, falling back to -1.
     * For example, "200\nx" gives 200.
     */
    private fun parseResultCode(list: List<String>): Int {
        if (list.size < 2) {
            return -1
        }
        if (list[0] == "709") {
            return -1
        }
        list.forEachIndexed { index, s ->
            if (index >= 5) {
                return@forEachIndexed
            }
            if (s == "OK" || s == "ok") {
                return 0
            }
        }
        return list.getOrNull(0)?.toIntOrNull() ?: -1
    }

    override fun onConvert(content: String?): MsProtocol.Reply {
        if (content.isNullOrEmpty()) {
            return MsProtocol.Reply(-1)
        }
        val list = content.split("\n")
        val code = parseResultCode(list)
        println("=============onConvert code=$code")
        if (code != 0) {
            return MsProtocol.Reply(code)
        }
        if (!content.contains("=")) {
            return MsProtocol.Reply(code)
        }
        val map = mutableMapOf<String, String>()
        list.forEach {
            if (!it.contains("=")) {
                return@forEach
            }
            // A line such as "a=b=c" splits into three parts and is dropped. Keys are trimmed but
            // values keep their spaces.
            val settingArray = it.split("=")
            if (settingArray.size == 2) {
                map.put(settingArray.first().trim(), settingArray.last())
            }
        }
        return MsProtocol.Reply(code, map)
    }
}
