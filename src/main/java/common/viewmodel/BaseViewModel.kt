/*
 * Relays host lifecycle events to overridable hooks, exposes one-shot LiveData for dialogs and
 * loading, and runs delayed blocks in viewModelScope. Each delayed block waits on
 * Dispatchers.Default, then runs on the main thread, and is tracked in a map keyed by submission
 * time or by tag until its completion handler removes it.
 */
package common.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel() {
    /**
     * 界面通知接口
     */
    private val eventHolder: ViewEvents by lazy { ViewEvents() }

    fun getEvents(): ViewEvents {
        return eventHolder
    }

    /**
     * 界面通知
     */
    inner class ViewEvents {
        /**
         * 控制弹窗显示
         */
        val showDialogLiveData: SingleLiveEvent<Int> by lazy { SingleLiveEvent() }

        /**
         * 控制loading显隐
         */
        val loadingLiveData: SingleLiveEvent<Boolean> by lazy { SingleLiveEvent() }
    }

    /**
     * Events other than the six listed, such as ON_ANY, are ignored.
     */
    fun dispatchEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> onCreate()
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_STOP -> onStop()
            Lifecycle.Event.ON_DESTROY -> onDestroy()
            else -> {}
        }
    }

    open fun onCreate() {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroy() {}

    /**
     * 延迟执行的任务，按提交时间记录
     */
    val delayedJobs = HashMap<Long, Job>()

    /**
     * 延迟执行：在后台延时，然后在主线程执行 block
     */
    fun postDelay(timeMillis: Long, block: () -> Unit) {
        val now = System.currentTimeMillis()

        val job = viewModelScope.launch {
            withContext(Dispatchers.Default) {
                delay(timeMillis)
                withContext(Dispatchers.Main) {
                    block()
                }
            }
        }
        // Removes whichever entry still holds this job, so an entry whose key was later reused for
        // a newer job is left alone.
        job.invokeOnCompletion {
            val map = delayedJobs.filterValues { it == job }
            if (map.isNotEmpty()) {
                delayedJobs.remove(map.keys.first())
            }
        }
        delayedJobs[now] = job
    }
    fun hideLoading() {
        getEvents().loadingLiveData.postValue(true)
    }

    fun showDialog(type: Int = -1) {
        getEvents().showDialogLiveData.postValue(type)
    }


    /**
     * Cancelling fires the job's completion handler, which drops it from jobsByTag; an unknown tag
     * does nothing.
     */
    fun cancelJob(tag: String) {
        jobsByTag[tag]?.cancel()
    }

    val jobsByTag = HashMap<String, Job>()
    /**
     * 延迟执行：在后台延时，然后在主线程执行 block，可按 tag 取消
     */
    fun postDelay(timeMillis: Long = 1000, tag: String, block: () -> Unit) {
        val job = viewModelScope.launch {
            withContext(Dispatchers.Default) {
                delay(timeMillis)
                withContext(Dispatchers.Main) {
                    block()
                }
            }
        }
        job.invokeOnCompletion {
            val map = jobsByTag.filterValues { it == job }
            if (map.isNotEmpty()) {
                jobsByTag.remove(map.keys.first())
            }
        }
        // Reusing a tag replaces the entry without cancelling the earlier job, which still runs
        // but can no longer be cancelled by tag.
        jobsByTag[tag] = job

    }
}
