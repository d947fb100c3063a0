/*
 * Shows one page of media items in a grid, loading them page by page through the view model and
 * reacting to actions broadcast on two shared event streams. initPageData builds the adapter and
 * the refresh layout, preShowInit requests the first page, and onAlbumLoaded feeds results back,
 * replacing the list when pageIndex is 0 and appending otherwise. Events are filtered by pageId
 * and remote flag (and, on the home stream, by the home flag) before deleteFiles, downloadFiles or
 * shareFiles act on either the checked items or one path. After deletes, downloads and shares the
 * fragment posts page-selected and result events back to the shared streams so other pages can
 * react.
 */
package album.ui

import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import app.control.AlbumPageViewModel
import app.dialog2.FileDownloadDialog
import app.dialog2.MessageDialogs
import app.util.MediaFileHelper
import adapters.MediaEventListener
import adapters.MediaFileAdapter
import com.drameria.common.MediaStorage
import com.drameria.common.base.BaseApp
import com.drameria.common.base.BaseSupportFragment
import com.drameria.common.ex.observeForeverWithLifecycle
import com.drameria.common.ex.observeWithLifecycle
import com.drameria.common.ex.showFragmentToast
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.Media
import com.quatenor.ascy.cmd.case_.MediaItem
import com.quatenor.svbonyastro.adapter.AlbumGridlayoutManager
import com.quatenor.svbonyastro.ex.AlbumEventManager
import kotlinx.android.synthetic.main.fragment_camera_album_page.*
import app.media.AppMediaViewModel
import app.media.MediaActionEvent
import me.yokeyword.fragmentation.SupportFragment
import selector.AlbumSelector
import java.io.File
import com.drameria.resourcelibrary.R as ResR

open class AlbumPageFragment<T:AlbumPageViewModel> : BaseSupportFragment<AlbumPageViewModel>(), AlbumPageViewModel.AlbumEvent,
    MediaEventListener<MediaItem> {

    /**
     * Resolved through the application-wide provider, so every page fragment observes and posts to
     * the same AppMediaViewModel; first access needs the fragment attached because of
     * requireActivity, and it throws if the Application is not a BaseApp.
     */
    private val sharedViewModel: AppMediaViewModel by lazy {
        val app = requireActivity().application as? BaseApp
            ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
        app.getAppViewModelProvider().get(AppMediaViewModel::class.java)
    }

    /**
     * Holds the most recent download dialog; each confirmed download replaces it.
     */
    private var downloader: FileDownloadDialog? = null

    private var selectMode: Boolean = false

    /**
     * Zero-based index of the page last requested; 0 means the next result replaces the list
     * instead of being appended.
     */
    private var pageIndex: Int = 0
    private var pageId: Int
    /**
     * Decides which home-stream commands this page answers and, in initPageData, turns off
     * load-more.
     */
    private var isHome = false

    private var adapter: MediaFileAdapter

    /**
     * newInstance assigns arguments inside apply, which runs after this block, so here arguments
     * is normally null, pageId becomes -1 and the adapter is built for page -1.
     */
    init {
        @Suppress("DEPRECATION")
        val args = arguments

        pageId = args?.getInt("pageId") ?: -1
        adapter = MediaFileAdapter(true, pageId, this)
    }

    companion object Companion {
        /**
         * Only pageId goes into the bundle; isHome stays false and the page counts as remote
         * unless a subclass overrides isRemotePage.
         */
        fun newInstance(pageId: Int) : AlbumPageFragment<AlbumPageViewModel> = AlbumPageFragment<AlbumPageViewModel>().apply {
            val bundle = Bundle().apply {
                putInt("pageId", pageId)
            }
            arguments = bundle
        }
    }

    /**
     * Each branch acts only when both pageId and the remote flag match, so a request for local
     * page 2 is ignored by remote page 2; the home flag is not compared on this stream.
     */
    private fun handleAlbumEvent( event: MediaActionEvent ) {
        when(event) {
            is MediaActionEvent.ListUpdateEvent -> {
                if( event.pageId == pageId && event.isRemote() == isRemotePage() ) {
                    adapter.updateItems(event.items)
                }
            }
            is MediaActionEvent.LoadingStateEvent -> {
                if(event.pageId == pageId && event.isRemote() == isRemotePage()) {
                    if(event.loading)
                        adapter.showLoading()
                    else
                        adapter.hideLoading()
                }

            }
            is MediaActionEvent.DeleteRequest -> {
                System.out.println("DeleteHome=" + event.pageId + "=" + pageId + "  " + event.isRemote() + "=" + isRemotePage()  + "  " + event.isHome() + "=" + isHome)
                if (event.pageId == pageId && event.isRemote() == isRemotePage() ) {
                    deleteFiles(event.path)
                }

            }
            is MediaActionEvent.DownloadRequest -> {
                if (event.pageId == pageId && event.isRemote() == isRemotePage() ) {
                    downloadFiles(event.path)
                }

            }
            is MediaActionEvent.ShareRequest -> {
                if (event.pageId == pageId && event.isRemote() == isRemotePage() ) {
                    shareFiles(event.path)
                }
            }
            // The host's edit toggle and select-all: checkboxes show, and getItems() returns the checked items.
            is MediaActionEvent.EditModeChanged -> {
                if (event.pageId == pageId && event.isRemote() == isRemotePage()) adapter.setSelectable(event.isEdit)
            }
            is MediaActionEvent.SelectAllChanged -> {
                if (event.pageId == pageId && event.isRemote() == isRemotePage()) adapter.checkAll(event.isSelected)
            }

            else -> {}
        }
    }

    /**
     * Delete and share also require the home flag to match. RefreshFileEvent ignores pageId, so
     * one refresh tagged home and local reloads every local home page.
     */
    private fun handleAlbumCommand( event: MediaActionEvent ) {
        System.out.println("ksdnfjkdsfnjsn $event")
        when(event) {
            is MediaActionEvent.DeleteRequest -> {
                System.out.println("DeleteEvent isHome=" + event.isHome())
                if (event.pageId == pageId && event.isRemote() == isRemotePage() && isHome == event.isHome() ) {
                    deleteFiles(event.path)
                    // Posted right after deleteFiles opens its confirmation dialog, so the
                    // selection is cleared before the user answers.
                    sharedViewModel.homeMediaActionEvent.value = MediaActionEvent.ClearSelectionEvent()
                }
            }
            is MediaActionEvent.ShareRequest -> {
                System.out.println("ShareEvent isHome=" + event.isHome())
                if (event.pageId == pageId && event.isRemote() == isRemotePage() && isHome == event.isHome() ) {
                    shareFiles(event.path)
                }
            }
            is MediaActionEvent.RefreshFileEvent -> {
                System.out.println("RefreshFileEvent isHome=" + event.isHome() + " isHomePage=" + isHome)
                System.out.println("RefreshFileEvent it.pageId=" + event.pageId + " pageId=" + pageId + "  it.isRemote=" + event.isRemote() + " isRemote()=" + isRemotePage())
                if (event.isHome() == isHome && event.isRemote() == isRemotePage() ) {
                    System.out.println("RefreshFileEvent refreshLoadData  " + javaClass.simpleName)
                    reloadData()
                }
            }
            else -> {}
        }
    }

    /**
     * Same reset order as reloadData, except the loading view stays hidden because the refresh
     * header shows its own spinner.
     */
    private fun onPullRefresh(layout: RefreshLayout) {
        setLoadingState(false)
        postLoadStatus(0)
        adapter.clearItems()
        pageIndex = 0
        viewModel.loadAlbum(pageId, pageIndex)
    }

    /**
     * Incremented before the request, so the first load-more after the initial page asks for page
     * 1.
     */
    private fun onLoadMore(layout: RefreshLayout) {
        ++pageIndex
        viewModel.loadAlbum(pageId, pageIndex)
    }

    fun getAdapter(): MediaFileAdapter {
        return adapter
    }

    /**
     * Tagged with this page's id and remote flag so only the matching listener applies it;
     * postValue delivers it asynchronously.
     */
    override fun postLoadStatus( status: Int ) {
        sharedViewModel.mediaActionEvent.postValue(
            MediaActionEvent.LoadStatusEvent(pageId, status).apply {
                setRemote(isRemotePage())
            }
        )
    }

    /**
     * Subclasses return false for local pages; the value is compared against the remote flag of
     * every incoming event.
     */
    open fun isRemotePage() = true
    fun getPageId(): Int {
        return pageId
    }

    fun isHome(): Boolean {
        return isHome
    }

    /**
     * Empty select uses the checked items from getItems; otherwise the items whose path equals
     * select. With select given, selectedPaths is listOf(select) even when no item matched, so the
     * dialog still appears and the fallback branch deletes that path.
     */
    fun deleteFiles(select: String = "") {
        val items = if (select.isEmpty()) adapter.getItems() else adapter.getAllItems().filter { it.mediaItemPath == select }
        val selectedPaths = if (select.isEmpty())
            items.map { it.mediaItemPath }
        else
            listOf(select)
        println("selectedItem= ${AlbumSelector.current()}")
        if (selectedPaths.isNotEmpty()) {
            MessageDialogs.showMessageRes(AlbumSelector.current(), ResR.string.text_delet_file) {
                val mediaItemsToDelete = items.mapNotNull { it.mediaItemUri }
                // The system flow runs only when at least one item has a URI; it reports all
                // selected paths as deleted or none, through onDeleted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mediaItemsToDelete.isNotEmpty()) {
                    println("delete   2")
                    // The system's confirm screen is started from the top activity: a page under a preview
                    // has saved its state and can add no fragment.
                    viewModel.deleteMedia(
                        AlbumSelector.current() as FragmentActivity,
                        mediaItemsToDelete,
                        selectedPaths
                    ) { success ->
                        onDeleted(selectedPaths, if (success) selectedPaths else listOf())
                    }
                } else {
                    println("delete   1")
                    viewModel.deleteFiles(selectedPaths)
                }
            }
        } else {
            showFragmentToast(ResR.string.text_select_file_first)
        }
    }

    /**
     * For checked items, entries with an empty path are dropped; the single-path case is not
     * filtered.
     */
    fun downloadFiles(select: String = "") {
        val entries = if (select.isEmpty())
            adapter.getItems().map { it -> FileDownloadDialog.DownloadEntry(it.mediaItemPath, it.mediaItemFileName) }
                .filter { it.url.isNotEmpty() }
        else
            adapter.getAllItems().filter { it.mediaItemPath == select }.map { FileDownloadDialog.DownloadEntry( it.mediaItemPath, it.mediaItemFileName) }
        if( entries.isNotEmpty()) {
            // later matches take precedence over earlier ones
            var downloadTargetDir: File = MediaStorage.getMediaDirectory()
            if (entries[0].url.contains("Phot")) {
                downloadTargetDir = MediaStorage.getTypeDirectory(ResR.string.text_format_fail)
            }
            if (entries[0].url.contains("Normal")) {
                downloadTargetDir = MediaStorage.getTypeDirectory(ResR.string.text_format_success)
            }
            if (entries[0].url.contains("Event")) {
                downloadTargetDir = MediaStorage.getTypeDirectory(ResR.string.text_format_tf)
            }
            MessageDialogs.showMessageRes(requireContext(), ResR.string.text_download_file) {
                // The dialog is created only after the user confirms, with the directory chosen
                // above.
                downloader = FileDownloadDialog(requireContext(), downloadTargetDir)
                Log.d("123->","onStartDownload=${entries[0].url}")
                downloader?.startDownload(entries, object : FileDownloadDialog.DownloadCallback {

                    // Page-selected goes out first, then the result, keyed on the first entry's
                    // path however many files were downloaded.
                    override fun onDismissed() {
                        println("yfdtyasufdgayutfga 1")

                        sharedViewModel.homeMediaActionEvent.postValue(MediaActionEvent.PageSelectedEvent(pageId))

                        println("yfdtyasufdgayutfga 2")

                        sharedViewModel.mediaActionEvent.postValue(MediaActionEvent.DownloadResultEvent(pageId, entries[0].url).apply { setRemote(isRemotePage()) })
                    }

                    // Only non-empty path lists reach the adapter, so nothing is marked when no
                    // file finished.
                    override fun onFilesReady(paths: List<String>) {
                        if( paths.isNotEmpty()) {
                            adapter.markDownloaded(paths)
                        }
                    }
                })
            }
        } else {
            showFragmentToast(ResR.string.text_select_file_first)
        }
    }

    /**
     * The preview receives a copy of every adapter item plus the clicked position, so it can page
     * through the whole list; the cast throws if the parent is not a SupportFragment.
     */
    override fun onItemClick(position: Int, item: MediaItem) {
        if (item.isMediaItemVideo()) {
            println("hhghhhhhhhhgggg  ${isRemotePage()}")
            val allItems = arrayListOf<MediaItem>().apply { addAll(adapter.getAllItems()) }
            (parentFragment as SupportFragment).start(VideoPlayerFragment.newInstance(allItems, position, pageId, isRemotePage(), isHome))
        } else {
            val allItems = arrayListOf<MediaItem>().apply { addAll(adapter.getAllItems()) }
            // Images on a local page open nothing.
            if (isRemotePage()) {
                (parentFragment as SupportFragment).start(
                    PhotoPreviewFragment.newInstance(allItems, position, pageId, isRemotePage(), isHome)
                )
            }
        }
    }

    /**
     * Unlike delete and download, nothing is shown when no item matches.
     */
    fun shareFiles(select: String = "") {
        val selectedItems = if (select.isEmpty()) {
            Log.e("225544","1")
            adapter.getItems()
        }
        else {
            adapter.getAllItems().filter {
                Log.e("225544","2  ${it.mediaItemPath}")
                it.mediaItemPath == select }
        }
        if (selectedItems.isNotEmpty()) {

            val list = selectedItems.map { it.mediaItemPath }
            println("1625 list=$list select=$select")
            // Posted before the share sheet opens, not after it closes.
            sharedViewModel.homeMediaActionEvent.postValue(MediaActionEvent.PageSelectedEvent(pageId))
            MediaFileHelper.shareFiles(requireActivity(), list, false)

            Log.e("225544","3  ${adapter.getAllItems()}")
        }
    }

    override fun initObservers() {
        sharedViewModel.mediaActionEvent.observeWithLifecycle(this) {
            handleAlbumEvent(it)
        }
        sharedViewModel.homeMediaActionEvent.observeForeverWithLifecycle(this) {
            handleAlbumCommand(it)
        }
    }

    /**
     * Like a pull refresh but also shows the loading view; the home stream's RefreshFileEvent
     * triggers it.
     */
    fun reloadData() {
        setLoadingState(false)
        postLoadStatus(0)
        adapter.clearItems()
        pageIndex = 0
        this.viewLoading.isVisible = true
        viewModel.loadAlbum(pageId, pageIndex)
    }

    fun setAdapter(adapter: MediaFileAdapter) {
        this.adapter = adapter
    }
    /**
     * Must be called before initPageData for home pages to lose load-more.
     */
    fun setHome(home: Boolean) {
        this.isHome = home
    }
    fun setPageId(pageId: Int) {
        this.pageId = pageId
    }

    override fun showMessage(resId: Int) {
        showFragmentToast(resId)
    }

    /**
     * True shows the empty-page views; onAlbumLoaded and onDeleted call it when the list ends up
     * empty.
     */
    @Suppress("DEPRECATION")
    fun setLoadingState(isShow: Boolean) {
        this.linearStateView.isVisible = isShow
        this.pageStateTextView.isVisible = isShow
    }

    override fun initPageData(bundle: Bundle?) {

        // The arguments are read again here because they were not attached yet when init ran. Any
        // earlier setPageId or setAdapter call is overwritten at this point.
        val args = arguments
        pageId = args?.getInt("pageId") ?: -1
        adapter = MediaFileAdapter(true, pageId, this)

        // Registers this fragment as the AlbumEvent receiver, so loaded pages and delete results
        // come back through onAlbumLoaded and onDeleted.
        viewModel.initEvent(this)


        refreshLayout.run {
            setPrimaryColors(resources.getColor(R.color.black))
            //设置 Header 为 MaterialHeader
            setRefreshHeader(MaterialHeader(context))
            //设置 Footer 为 ClassicsFooter
            setRefreshFooter(ClassicsFooter(context))
            // 下拉刷新
            setOnRefreshListener {
                onPullRefresh(it)
            }

            // 上拉加载
            setOnLoadMoreListener {
                onLoadMore(it)
            }
            setEnableLoadMore(true)
            // Resets the footer so a new page starts from an idle load-more state.
            finishLoadMore()
        }

        // The grid layout manager is given the adapter as well as the context.
        viewRecyclerView.layoutManager = AlbumGridlayoutManager(requireContext(), adapter)
        viewRecyclerView.adapter = adapter
        this.viewLoading.isVisible = true

        // Removal by path has no pageId or remote check, so every page drops matching items.
        AlbumEventManager.observe(lifecycle) { event ->
            when (event) {
                is AlbumEventManager.AlbumEvent.RemotePathListEvent -> {
                    adapter.removeByPaths(event.paths)
                }
                else -> {}
            }
        }
        // Home pages keep only what the first request and refreshes return; onLoadMore never
        // fires.
        if (isHome) {
            refreshLayout.setEnableLoadMore(false)
        }
    }

    /**
     * Uses the current pageIndex, which is 0 on first show.
     */
    override fun preShowInit() {
        viewModel.loadAlbum(pageId, pageIndex)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_camera_album_page
    }

    override fun isDownloaded(pageId: Int, fileName: String): Boolean =
        viewModel.isDownloaded(pageId, fileName)

    /**
     * success is empty when nothing was removed, yet the page-selected event is still posted; with
     * success = [a, b] the result event carries only a.
     */
    override fun onDeleted(path: List<String>, success: List<String>) {
        if (success.isNotEmpty()) {
            adapter.removeByPaths(success)
            if (adapter.itemCount == 0) {
                setLoadingState(true)
            }
        }
        sharedViewModel.homeMediaActionEvent.postValue(MediaActionEvent.PageSelectedEvent(pageId))
        System.out.println("=======onDeleteCallback  pageId=" + pageId + "  success=" + success + " isRemote = " + isRemotePage())
        if (success.isNotEmpty())
            // setValue delivers synchronously, so this must run on the main thread, unlike the
            // postValue calls elsewhere.
            sharedViewModel.mediaActionEvent.setValue(MediaActionEvent.DeleteResultEvent(
                pageId,
                success.first()
            ).apply {
                setRemote(isRemotePage())
            })
        // local non-home pages notify the home page to refresh after a short delay, also when
        // nothing was deleted (the event's path is then empty)
        if (!isHome && !isRemotePage()) {
            // After 1500 ms the event goes to home local pages, which reload through
            // handleAlbumCommand whatever their pageId.
            viewModel.postDelay(1500L) {
                println(" RefreshFileEvent it.isHome=false   11111111111111111 ")
                sharedViewModel.homeMediaActionEvent.postValue(MediaActionEvent.RefreshFileEvent(getPageId(), success.firstOrNull() ?: "").apply {
                    setHome(true)
                    setRemote(false)
                })
            }
        }
    }

    /**
     * Replace or append is chosen by the fragment's own pageIndex, not the index argument: after
     * two load-mores pageIndex is 2, so the list is appended, and an empty result turns load-more
     * off.
     */
    override fun onAlbumLoaded(list: List<Media>, index: Int) {
        try {
            viewLoading?.isVisible = false
            if (pageIndex == 0) {
                refreshLayout.finishRefresh()
                adapter.setItems(list)
                if (list.isEmpty()) {
                    setLoadingState(true)
                }
            } else {
                refreshLayout.finishLoadMore()
                if (list.isEmpty()) {
                    refreshLayout.setEnableLoadMore(false)
                }
                adapter.addItems(list)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMoved(path: List<String>, success: List<String>) {
    }

    override fun onCopied(path: List<String>, success: List<String>) {
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
