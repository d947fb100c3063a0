/*
 * Serves as a local album page that opens a tapped item in a full-screen viewer. Videos go to the
 * video player and any other item goes to the photo preview. Each viewer gets a copy of the
 * adapter's current list, the tapped position, the page id and the home flag. On the home page the
 * viewer starts as a SkipActivity with these values as intent extras. Otherwise it is pushed as a
 * fragment through the parent SupportFragment, which must be a SupportFragment or the cast throws.
 */
package album.ui

import android.content.Intent
import android.os.Bundle
import app.control.LocalAlbumViewModel
import com.quatenor.ascy.cmd.case_.MediaItem
import com.quatenor.svbonyastro.activity.SkipActivity
import me.yokeyword.fragmentation.SupportFragment

class AlbumFragment : AlbumPageFragment<LocalAlbumViewModel>() {

    companion object {
        fun newInstance(pageId: Int, isHome: Boolean): AlbumFragment {
            val bundle = Bundle()
            bundle.putInt("pageId", pageId)
            bundle.putBoolean("isHome", isHome)
            val fragment = AlbumFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun isRemotePage(): Boolean {
        return false
    }

    override fun onItemClick(position: Int, item: MediaItem) {
        // A new ArrayList is built because both the intent extra and the fragment factory take an
        // ArrayList. The viewer gets the list as it stood at tap time, not the adapter's live
        // list.
        if (item.isMediaItemVideo) {
            val data = ArrayList<MediaItem>()
            data.addAll(getAdapter().data)
            // The home flag picks the route. True starts an activity and false pushes a child
            // fragment onto the parent's stack.
            if (isHome()) {
                val intent = Intent(requireContext(), SkipActivity::class.java)
                intent.putExtra(SkipActivity.START_TYPE_KEY, SkipActivity.START_TYPE_VIDEO_PLAYER)
                intent.putExtra("paramsKey", item.mediaItemPath)
                intent.putParcelableArrayListExtra("mediaList", data)
                intent.putExtra("selectedIndex", position)
                intent.putExtra("pageId", getPageId())
                intent.putExtra("isHome", isHome())
                startActivity(intent)
                System.out.println("arrayList= $data")
            } else {
                (parentFragment as SupportFragment).start(
                    VideoPlayerFragment.newInstance(
                        data,
                        position,
                        getPageId(),
                        false,
                        isHome()
                    )
                )
            }
        } else {
            val data = ArrayList<MediaItem>()
            data.addAll(getAdapter().data)
            if (isHome()) {
                val intent = Intent(requireContext(), SkipActivity::class.java)
                intent.putExtra(SkipActivity.START_TYPE_KEY, SkipActivity.START_TYPE_PHOTO_PREVIEW)
                intent.putParcelableArrayListExtra("mediaList", data)
                intent.putExtra("selectedIndex", position)
                intent.putExtra("pageId", getPageId())
                intent.putExtra("isHome", isHome())
                startActivity(intent)
            } else {

                (parentFragment as SupportFragment).start(
                    PhotoPreviewFragment.newInstance(
                        data,
                        position,
                        getPageId(),
                        false,
                        isHome()
                    )
                )
            }
        }
    }

    override fun initPageData(bundle: Bundle?) {
        // Missing arguments or a missing key give false. setHome runs before super.initPageData,
        // so the base class already sees the flag when it loads the page.
        val isHome = arguments?.getBoolean("isHome")?:false
        setHome(isHome)
        super.initPageData(bundle)

    }

}
