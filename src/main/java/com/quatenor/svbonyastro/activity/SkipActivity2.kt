/*
 * Uses the same layout, keep-screen-on flag and startType routing as SkipActivity, but only camera
 * album (2), local album (5) and about (7) load a fragment. The video player (4) and photo preview
 * (6) values, like a missing or unknown value, leave contentContain empty. The companion repeats
 * SkipActivity's keys and numbers, so an Intent built for either class is read the same way here.
 */
package com.quatenor.svbonyastro.activity

import album.ui.AboutFragment
import album.ui.CameraAlbumFragment
import album.ui.LocalAlbumFragment
import android.os.Bundle
import android.view.WindowManager
import com.drameria.common.base.FullscreenChangeActivity
import com.quatenor.ascy.R
import common.viewmodel.BaseViewModel

class SkipActivity2 : FullscreenChangeActivity<BaseViewModel>() {
    private var startType = -1

    override fun getLayoutId(): Int {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_album
    }

    override fun initPageData(savedInstanceState: Bundle?) {
        startType = intent.getIntExtra(START_TYPE_KEY, -1)
        // The default of -1 matches no branch, so a launch without the extra shows an empty
        // container.
        when (startType) {
            START_TYPE_CAMERA_ALBUM -> {
                //智能相册
                loadRootFragment(R.id.contentContain, CameraAlbumFragment.newInstance())
            }


            START_TYPE_LOCAL_ALBUM -> {
                //本地相册
                loadRootFragment(R.id.contentContain, LocalAlbumFragment.newInstance(false))
            }

            START_TYPE_ABOUT -> {
                loadRootFragment(R.id.contentContain, AboutFragment.newInstance())
            }
        }
    }

    /**
     * Keys and values match SkipActivity's companion one for one, and keeping them equal lets
     * callers swap targets without changing their extras.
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
