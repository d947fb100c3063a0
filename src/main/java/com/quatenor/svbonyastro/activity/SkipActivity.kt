/*
 * Hosts one album-related fragment, chosen by the startType intent extra. getLayoutId keeps the
 * screen on and supplies activity_album. initPageData then loads the matching fragment as root
 * into contentContain: camera album, video player, local album, photo preview or about. The video
 * player and photo preview both receive the media list, selected index, page id and home flag from
 * extras. Their defaults are an empty list, 0, -1 and false. Any other startType, including the
 * default -1, leaves the container empty.
 */
package com.quatenor.svbonyastro.activity

import album.ui.AboutFragment
import album.ui.CameraAlbumFragment
import album.ui.LocalAlbumFragment
import album.ui.PhotoPreviewFragment
import album.ui.VideoPlayerFragment
import android.os.Bundle
import android.os.Parcelable
import com.quatenor.ascy.cmd.case_.MediaItem
import android.view.WindowManager
import com.drameria.common.base.FullscreenChangeActivity
import com.quatenor.ascy.R
import common.viewmodel.BaseViewModel

class SkipActivity : FullscreenChangeActivity<BaseViewModel>() {
    /**
     * Stays -1 until initPageData reads the extra.
     */
    private var startType = -1

    override fun getLayoutId(): Int {
        // The flag is set on the window while the layout id is requested, so the screen stays on
        // for as long as this activity's window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_album
    }

    override fun initPageData(savedInstanceState: Bundle?) {
        startType = intent.getIntExtra(START_TYPE_KEY, -1)
        when (startType) {
            START_TYPE_CAMERA_ALBUM -> {
                //智能相册
                loadRootFragment(R.id.contentContain, CameraAlbumFragment.newInstance())
            }

            START_TYPE_VIDEO_PLAYER -> {
                //视频
                intent.getStringExtra(PARAMS_KEY)
                val mediaList =
                    intent.getParcelableArrayListExtra<MediaItem>(MEDIA_LIST_KEY) ?: ArrayList()
                val selectedPosition = intent.getIntExtra(SELECTED_INDEX_KEY, 0)
                // Page id defaults to -1 and the home flag to false when the caller leaves them
                // out.
                val pageId = intent.getIntExtra(PAGE_ID_KEY, -1)
                val isHome = intent.getBooleanExtra(IS_HOME_KEY, false)
                loadRootFragment(
                    R.id.contentContain,
                    VideoPlayerFragment.newInstance(
                        mediaList,
                        selectedPosition,
                        pageId,
                        false,
                        isHome
                    )
                )
            }

            START_TYPE_LOCAL_ALBUM -> {
                //本地相册
                loadRootFragment(R.id.contentContain, LocalAlbumFragment.newInstance(false))
            }

            START_TYPE_PHOTO_PREVIEW -> {
                // Extras are read the same way as for the video player, so one Intent layout
                // serves both media types.
                val mediaList =
                    intent.getParcelableArrayListExtra<MediaItem>(MEDIA_LIST_KEY) ?: ArrayList()
                val selectedPosition = intent.getIntExtra(SELECTED_INDEX_KEY, 0)
                val pageId = intent.getIntExtra(PAGE_ID_KEY, -1)
                val isHome = intent.getBooleanExtra(IS_HOME_KEY, false)
                loadRootFragment(
                    R.id.contentContain,
                    PhotoPreviewFragment.newInstance(mediaList, selectedPosition, pageId, false, isHome)
                )
            }

            START_TYPE_ABOUT -> {
                loadRootFragment(R.id.contentContain, AboutFragment.newInstance())
            }
        }
    }

    /**
     * Extra keys and startType values that callers put in the launching Intent. initPageData
     * handles only 2, 4, 5, 6 and 7.
     */
    companion object {
        const val START_TYPE_KEY = "startType"
        const val PARAMS_KEY = "paramsKey"
        const val MEDIA_LIST_KEY = "mediaList"
        const val SELECTED_INDEX_KEY = "selectedIndex"
        const val PAGE_ID_KEY = "pageId"
        const val IS_REMOTE_KEY = "isRemote"
        const val IS_HOME_KEY = "isHome"
        const val START_TYPE_1 = 1
        const val START_TYPE_CAMERA_ALBUM = 2
        const val START_TYPE_3 = 3
        const val START_TYPE_VIDEO_PLAYER = 4
        const val START_TYPE_LOCAL_ALBUM = 5
        const val START_TYPE_PHOTO_PREVIEW = 6
        const val START_TYPE_ABOUT = 7
        const val START_TYPE_8 = 8
        const val START_TYPE_9 = 9
    }
}
