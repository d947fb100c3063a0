package com.drameria.common.base

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.drameria.common.R
import com.drameria.common.netstate.NetState
import com.drameria.common.netstate.NetStateHub
import common.viewmodel.BaseViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Checks that BaseFragment wires a page's view model and event observers per view, without
 * doubling them when the view is rebuilt. A counting model and a page that records loading calls
 * and network changes are added, detached and attached again. One dialog event and two network
 * changes are then fired.
 */
@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {
    class CountingViewModel : BaseViewModel() {
        /**
         * Counts the onResume calls the fragment passes on to its model.
         */
        var resumes = 0
        override fun onResume() {
            resumes++
        }
    }

    class Page : BaseFragment<CountingViewModel>() {
        var loadings = 0
        val netStates = mutableListOf<NetState>()
        /**
         * Any small layout serves, since the page only needs a view.
         */
        override fun getLayoutId() = R.layout.dialog_simple_progress
        override fun initViews(savedInstanceState: Bundle?) {}
        override fun showLoading(message: String) {
            loadings++
        }
        override fun onNetStateChanged(ns: NetState) {
            netStates += ns
        }
    }

    /** Detach and attach give the same fragment a new view; each event still reaches the page and its model once. */
    @Test
    fun aRecreatedViewHandlesEachEventOnce() {
        val fragments = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
        val page = Page()
        fragments.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        fragments.beginTransaction().detach(page).commitNow()
        fragments.beginTransaction().attach(page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        // Two resumes, one per view: the first after the add, the second after attach.
        assertEquals(2, page.getViewModel().resumes)
        // A single dialog event must reach showLoading once, not once per view built.
        page.getViewModel().getEvents().showDialogLiveData.value = -1
        assertEquals(1, page.loadings)
        @Suppress("UNCHECKED_CAST")
        val netState = NetStateHub.instance.netState as MutableLiveData<NetState>
        val before = netState.value!!
        // Picks a state other than the current one, so both assignments below are real changes.
        val other = if (before == NetState.NONE) NetState.WIFI else NetState.NONE
        netState.value = other
        netState.value = before
        // Only the two changes, each heard once, so the first view's observer no longer receives
        // them.
        assertEquals(listOf(other, before), page.netStates)
    }
}
