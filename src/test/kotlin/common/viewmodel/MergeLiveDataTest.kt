package common.viewmodel

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MergeLiveDataTest {
    /** A source that changes again right after a merge does not hide that merge from the observers. */
    @Test
    fun everyMergeReachesTheObservers() {
        val merge = MergeLiveData()
        val seen = mutableListOf<Boolean>()
        merge.observeForever { seen += it }
        merge.addSources("t", 2)
        merge.getSource("t", 0)!!.value = 1
        merge.getSource("t", 1)!!.value = 2
        merge.getSource("t", 0)!!.value = 3
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, true, false), seen)
    }
}
