/*
 * Holds one photo or recording listed from a device, with its paths, size, time and type, and
 * exposes them through MediaItem. It can be passed through a Parcel and sorted by capture time,
 * and it formats its size text lazily on the first request.
 */
package com.quatenor.ascy.cmd.case_

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.format.Formatter

import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_PHOTO

class Media : MediaItem, Comparable<Media> {
    /** 视频文件路径 */
    var path: String = ""

    /** 视频文件源路径 */
    var source: String = ""

    /** 视频缩略图路径，可为空 */
    var thumbUrl: String = ""

    /** 录像文件名称 */
    var name = ""

    /** 文件名 */
    var fileName = ""

    /** 元素类型（1：图片，2：录像，3：事件录像文件，4：停车录像文件） */
    var type: Int = -1

    /** 文件大小（字符串） */
    private var sizeText: String = ""

    /** 文件大小（长整型） */
    var size: Long = 0

    /** 录像生成时间，单位为毫秒 */
    var date: Long = 0

    /** 媒体时长 */
    var duration: Int = 0

    var emr = false

    var fileUri : Uri? = null

    override fun getMediaItemCreateTime() = date

    override fun getMediaItemDuration() = duration

    override fun getMediaItemFileName() = fileName

    override fun getMediaItemPath() = path

    override fun getMediaItemThumbPath() = thumbUrl

    override fun getMediaItemUri(): Uri? {
        return fileUri
    }

    override fun getMediaItemUrl() = source

    /**
     * Any type other than MEDIA_TYPE_PHOTO counts as video, including the default -1.
     */
    override fun isMediaItemVideo() = type != MEDIA_TYPE_PHOTO

    constructor()

    /**
     * Fields are read in exactly the order writeToParcel writes them, so changing one side alone
     * shifts every later value. fileUri is not in the Parcel, so it is null on the copy.
     */
    constructor(parcel: Parcel) : this() {
        path = parcel.readString() ?: ""
        source = parcel.readString() ?: ""
        size = parcel.readLong()
        thumbUrl = parcel.readString() ?: ""
        date = parcel.readLong()
        duration = parcel.readInt()
        name = parcel.readString() ?: ""
        fileName = parcel.readString() ?: ""
        type = parcel.readInt()
        emr = parcel.readByte() != 0.toByte()
        sizeText = parcel.readString() ?: ""
    }

    override fun toString(): String {
        return "[path=$path , size=${size} , thumbUrl=$thumbUrl , type=$type ,date=$date , duration=$duration]"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(source)
        parcel.writeLong(size)
        parcel.writeString(thumbUrl)
        parcel.writeLong(date)
        parcel.writeInt(duration)
        parcel.writeString(name)
        parcel.writeString(fileName)
        parcel.writeInt(type)
        parcel.writeByte(if (emr) 1 else 0)
        parcel.writeString(sizeText)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Orders by date in milliseconds only, so items with the same date compare equal whatever
     * their paths.
     */
    override fun compareTo(other: Media) : Int {
        if (date > other.date) {
            return 1
        } else if (date < other.date) {
            return -1
        }
        return 0
    }

    /**
     * 获取文件大小文本
     */
    override fun getSize(context: Context): String {
        // The formatted text is cached on the first call. A later change to size does not update
        // it, and a text read from a Parcel is reused as is.
        if (sizeText.isEmpty()) {
            sizeText = Formatter.formatFileSize(context, size)
        }
        return sizeText
    }

    /**
     * Android uses this Parcelable.Creator to rebuild a Media from a Parcel through the Parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<Media> {
        override fun createFromParcel(parcel: Parcel): Media {
            return Media(parcel)
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }
}
