/*
 * Extracts quoted JavaScript-style variable assignments from text into a map.
 */
package com.quatenor.ascy.cmd.hisics

internal object Tools {

    /**
     * 解析给定的字符串，将其中符合特定模式的变量名和值提取出来，并存储到一个Map中返回
     *
     * @param input 输入的字符串，包含待解析的变量声明和赋值
     * @return 返回一个Map，其中键为变量名，值为变量值
     */
    fun parseData(input: String): Map<String, String> {
        // For example, var name = "x"; gives name to x, and a repeated name keeps its last value.
        return Regex("var\\s+(\\w+)\\s*=\\s*\"([^\"]*)\";")
            .findAll(input).associate { it.groupValues[1] to it.groupValues[2] }
    }
}
