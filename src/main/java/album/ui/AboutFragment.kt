/*
 * Shows the about page: a back button, the current cache size with a confirm dialog to clear it,
 * and a fixed version label. The cache size is read from CacheDataManager in onResume and read
 * again after a clear finishes, so the label follows the real size. initView attaches all click
 * handlers to views found in the layout that getLayoutId names.
 */
package album.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.drameria.common.base.BaseSupportFragment
import com.drameria.widget.PressImageView
import com.quatenor.ascy.R
import common.viewmodel.BaseViewModel
import utils.CacheDataManager

@SuppressLint("SetTextI18n")
class AboutFragment : BaseSupportFragment<BaseViewModel>() {

    companion object {
        fun newInstance(): AboutFragment {
            val bundle = Bundle()
            val fragment = AboutFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // Reading the size here rather than in initView recomputes it each time the page comes
        // back to the foreground.
        requireView().findViewById<TextView>(R.id.cacheText).text = CacheDataManager.getTotalCacheSize(requireContext())
    }

    override fun initView() {
        requireView().findViewById<PressImageView>(R.id.viewBack).setOnClickListener{
            this.handleBackPress()
        }
        requireView().findViewById<TextView>(R.id.text_clear_cache).setOnClickListener{
            // The dialog layout is inflated with no parent, so its buttons are looked up on this
            // inflated view, not on the fragment's view. Their listeners are attached after
            // show().
            val view = layoutInflater.inflate(R.layout.dialog_clearcache,null,false)
            val dialog = AlertDialog.Builder(requireContext())
                .setView(view)
                .create()
            dialog.show()

            view.findViewById<AppCompatButton>(R.id.viewActionCancel).setOnClickListener{
                dialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.viewActionConfirm).setOnClickListener{
                dialog.dismiss()
                // Clearing runs on a separate thread so the click handler does not block on it. The
                // toast and the new size follow once it is done.
                val cacheText = requireView().findViewById<TextView>(R.id.cacheText)
                Thread {
                    CacheDataManager.clearAllCache(cacheText.context)
                    // post runs the toast and the label update on the UI thread, because views may
                    // only be changed there. The worker thread uses only the TextView and its
                    // context, which were captured before it started.
                    cacheText.post {
                        Toast.makeText(cacheText.context, R.string.text_clear_success, Toast.LENGTH_SHORT).show()
                        cacheText.text = CacheDataManager.getTotalCacheSize(cacheText.context)
                    }
                }.start()
            }
        }


        requireView().findViewById<TextView>(R.id.instructions).setOnClickListener{ }
        requireView().findViewById<TextView>(R.id.common_fault).setOnClickListener{ }
        requireView().findViewById<TextView>(R.id.viewVersion).text = "Version：1.11.20250619.1033"
    }

    override fun initPageData(bundle: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_about
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
