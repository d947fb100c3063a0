/*
 * Feeds a ViewPager2 from a fixed list of fragments; the page count and each page come straight
 * from itemList.
 */
package adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentItemAdapter(val fragment:Fragment, val itemList: List<Fragment>) :
    FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun createFragment(position: Int): Fragment {
        return itemList[position]
    }
}
