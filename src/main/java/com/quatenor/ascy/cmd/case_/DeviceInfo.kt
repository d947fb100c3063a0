package com.quatenor.ascy.cmd.case_

import android.os.Parcelable

import app.camera.ChipType

import kotlinx.parcelize.Parcelize

/**
 * 设备信息实体类
 */
@Parcelize
data class DeviceInfo(
    var version: String = "",
    var mode: String = "",
    var name: String = "",
    var hasSdCard: Boolean = true,
    var chip: ChipType = ChipType.None
) : Parcelable
