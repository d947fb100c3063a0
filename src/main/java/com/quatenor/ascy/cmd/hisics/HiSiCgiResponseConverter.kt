/*
 * Turns the plain-text reply of a device CGI request into a Reply. getCode picks a status from the
 * first lines, and on success any key=value lines become a map of string values.
 */
package com.quatenor.ascy.cmd.hisics

import app.http.HttpClient.Converter

import app.camera2.MsProtocol.Reply

internal class HiSiCgiResponseConverter : Converter<Reply> {

    /**
     * A first line of "709" gives -1, and a "var" or "Success" in the first five lines gives 0.
     * Otherwise the result is the first line parsed as a number, or -1 if it is not one; for
     * example, "0\n" yields 0.
     */
    private fun getCode(list: List<String>) : Int {
        println("saifashfuasifhu ==" + list + "  ==" + list.size)
        if (list[0] == "709") {
            return -1
        } else {
            for (i in 0 until 5) {
                val line = list.getOrNull(i) ?: break
                if (line.contains("var")) {
                    return 0
                }
                if (line.contains("Success")) {
                    return 0
                }
            }

            list.getOrNull(0)?.let {
                return it.toIntOrNull() ?: -1
            }
        }
        return -1
    }

    fun extractBetweenQuotes(text: String): String? {
        val regex = Regex("\"(.*?)\"")
        return regex.find(text)?.groupValues?.get(1)
    }

    override fun onConvert(content: String?): Reply {

        if (content == null || content.isEmpty()) {
            return Reply(-1)
        }

        val list = content.split("\n")
        val code = getCode(list)
        println("=============onConvert code=" + code)
        return if (code == 0) {
            if (content.contains("=")) {
                val map = mutableMapOf<String, String>()
                list.forEach {
                    if (it.contains("=")) {
                        val split = it.split("=")
                        if (split.size == 2) {
                            // The key is the last space-separated word before "=", and the value
                            // is the first quoted text after it, so var mode="2"; gives mode to 2.
                            val key = split.first().split(" ").last()
                            val value = extractBetweenQuotes(split.last()) ?: ""
                            map[key] = value
                        }
                    }
                }
                Reply(code, map)
            } else {
                Reply(code)
            }
        } else {
            Reply(code)
        }
    }
}
