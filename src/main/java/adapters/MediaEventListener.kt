/*
 * Adds a per-page downloaded-file check to the grouped adapter's event listener.
 */
package adapters

import grouped.GroupedAdapter

interface MediaEventListener<D>: GroupedAdapter.EventListener<D> {

    fun isDownloaded(pageId:Int, fileName:String):Boolean
}
