/*
 * Integer codes for a media item's type: photo, video, event video and parking video, numbered one
 * to four.
 */
package com.quatenor.ascy.cmd.case_

class Constants {
    companion object {
        /** 元素类型：图片 */
        const val MEDIA_TYPE_PHOTO = 1

        /** 元素类型：录像 */
        const val MEDIA_TYPE_VIDEO = 2

        /** 元素类型：事件录像 */
        const val MEDIA_TYPE_EVENT_VIDEO = 3

        /** 元素类型：停车摄像 */
        const val MEDIA_TYPE_PARKING_VIDEO = 4
    }
}
