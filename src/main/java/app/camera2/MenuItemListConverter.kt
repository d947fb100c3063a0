/*
 * Turns a camera menu XML document into MenuItem objects, one per <menu> element found anywhere in
 * it, kept in document order. parseMenuItem never returns null, so every menu element is added.
 */
package app.camera2

import app.http.HttpClient
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class MenuItemListConverter : HttpClient.Converter<List<MenuItem>> {
    override fun onConvert(content: String?): List<MenuItem> {
        val xml = content?:return emptyList()
        val document = Jsoup.parse(xml)

        val result = mutableListOf<MenuItem>()
        val menuElements = document.getElementsByTag("menu")

        menuElements.forEach { menuElement ->
            parseMenuItem(menuElement)?.let { result.add(it) }
        }

        return result
    }

    private fun parseMenuItem(element: Element): MenuItem? {
        return MenuItem().apply {
            id = element.attr("id")
            title = element.attr("title")

            // 解析子元素 (options和sel)
            val children = element.children()
            if (children.isNotEmpty()) {
                var optionsStartIndex = 0

                // 检查第一个子元素是否是sel
                if (children.size > 0 && children[0].tagName() == "sel") {
                    // Only a leading <sel> counts as the selection, and starting options at index
                    // 1 keeps it out of the option list.
                    selected = children[0].text()
                    optionsStartIndex = 1
                }

                // 解析options
                options = Array(children.size - optionsStartIndex) { i ->
                    val optionElement = children[optionsStartIndex + i]
                    // Every remaining child becomes an option whatever its tag, with its id
                    // attribute as id and its text as title. For example, <sel>1</sel><o
                    // id="1">On</o> gives selected "1" and one option.
                    MenuOption(
                        id = optionElement.attr("id"),
                        title = optionElement.text()
                    )
                }
            }
        }
    }
}
