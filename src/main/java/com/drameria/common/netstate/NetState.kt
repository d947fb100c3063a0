package com.drameria.common.netstate

/**
 * Which kind of network the phone's active connection goes through.
 */
enum class NetState {
    NONE, WIFI, MOBILE, OTHER
}
