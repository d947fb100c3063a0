package com.quatenor.svbonyastro.ex

import androidx.lifecycle.Lifecycle
import com.drameria.common.MediaStorage

/**
 * Album-wide events for the pages, tied to a lifecycle: a page observes until it is destroyed.
 * The source is MediaStorage, which reports the files it has removed.
 */
object AlbumEventManager {

    sealed class AlbumEvent {
        /** Files that are gone; every page drops them from its list. */
        class RemotePathListEvent(val paths: List<String>) : AlbumEvent()
    }

    fun observe(lifecycle: Lifecycle, callback: (AlbumEvent) -> Unit) {
        MediaStorage.addEventListener(lifecycle) { paths, remove ->
            if (remove) {
                callback(AlbumEvent.RemotePathListEvent(paths.toList()))
            }
        }
    }
}
