package util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Fixed offsets (px) around every item of a RecyclerView. horizontalSpacing is added after each item
 * on the right, verticalSpacing below it, so SpacingItemDecoration(horizontalSpacing = 1, verticalSpacing = 1)
 * equals SpacingItemDecoration(right = 1, bottom = 1).
 */
class SpacingItemDecoration(
    private val left: Int = 0,
    private val top: Int = 0,
    private val right: Int = 0,
    private val bottom: Int = 0,
    private val horizontalSpacing: Int = 0,
    private val verticalSpacing: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right + horizontalSpacing, bottom + verticalSpacing)
    }
}
