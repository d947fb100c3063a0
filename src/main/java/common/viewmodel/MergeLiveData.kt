/*
 * Combines groups of Long sources, grouped by tag, into one Boolean that turns true once every
 * source in a group has reported since the group was last cleared. addSources creates and
 * registers the sources, callers obtain them through getSource to post values, and each true
 * result clears the group's collected results.
 */
package common.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

class MergeLiveData : MediatorLiveData<Boolean>() {
    private val sourceResults = HashMap<MutableLiveData<Long>, MutableList<Long>>()
    private val tagSources = HashMap<String, MutableList<MutableLiveData<Long>>>()

    private fun onSourceChanged(source: MutableLiveData<Long>, tag: String, count: Int, i: Int, result: Long) {
        sourceResults[source]?.add(result)
        // 同一 tag 下所有 source 都有结果时才为 true
        val merged = if (tagSources[tag]?.size == count) {
            if (tagSources[tag]?.all { sourceResults[it]?.isNotEmpty() == true } == true) {
                true
            } else false
        } else false
        // Sources report on the main thread; set at once, so a later change cannot overwrite a merge not yet delivered.
        value = merged
        println("============mergeLiveData  source i=$i  postValue=$result")
        if (merged) {
            tagSources[tag]?.forEach {
                sourceResults[it]?.clear()
            }
        }

    }

    fun addSources(tag: String, count: Int) {
        for (i in 0 until count) {
            val source = MutableLiveData<Long>()
            if (!tagSources.containsKey(tag))
                tagSources[tag] = arrayListOf<MutableLiveData<Long>>()
            tagSources[tag]?.add(source)

            if (!sourceResults.containsKey(source))
                sourceResults[source] = mutableListOf()
            addSource(source) { onSourceChanged(source, tag, count, i, it) }
        }
    }

    fun clearResults(tag: String) {
        tagSources[tag]?.forEach {
            sourceResults[it]?.clear()
        }
    }

    /**
     * Null for an unknown tag; an index outside 0 until count throws.
     */
    fun getSource(tag: String, index: Int): MutableLiveData<Long>? {
        return tagSources[tag]?.get(index)
    }
}
