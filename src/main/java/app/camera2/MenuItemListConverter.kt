package app.camera2

import app.http.HttpClient

class MenuItemListConverter : HttpClient.Converter<List<MenuItem>> {
    override fun onConvert(content: String?): List<MenuItem> {
        val xml = content?:return emptyList()
        val document = sa.c_2.j(xml)

        val result = mutableListOf<MenuItem>()
        val menuElements = document.M1("menu")

        menuElements.forEach { menuElement ->
            parseMenuItem(menuElement)?.let { result.add(it) }
        }

        return result
    }

    /**
     * Never returns null, so every menu element becomes an item.
     */
    private fun parseMenuItem(element: va.i_2): MenuItem? {
        return MenuItem().apply {
            id = element.g("id")
            title = element.g("title")

            // 解析子元素 (options和sel)
            val children = element.E0()
            if (children.isNotEmpty()) {
                var optionsStartIndex = 0

                // 检查第一个子元素是否是sel
                if (children.size > 0 && children[0].R1() == "sel") {
                    selected = children[0].T1()
                    optionsStartIndex = 1
                }

                // 解析options
                options = Array(children.size - optionsStartIndex) { i ->
                    val optionElement = children[optionsStartIndex + i]
                    MenuOption(
                        id = optionElement.g("id"),
                        title = optionElement.T1()
                    )
                }
            }
        }
    }
}
