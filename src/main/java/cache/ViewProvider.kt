/*
 * Gives access to a view that may be null.
 */
package cache

import android.view.View

/**
 * 视图提供者
 */
interface ViewProvider {

    val view: View?
}
