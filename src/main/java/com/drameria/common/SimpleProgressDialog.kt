/*
 * Shows one shared, non-cancelable progress dialog for a lifecycle-owning screen and closes it on
 * a timer. showLoading and showMessage fill the same top-level state in the same order: cancel any
 * pending timeout on the main-thread handler, build a new dialog for a new context or reuse the
 * cached one, show it, stamp startTime, then post a timeout. The dismiss listener zeroes startTime
 * and cancels the timer, so a timeout acts only while the dialog is still up; it then dismisses,
 * toasts and runs the caller's block. A destroy event from the owning screen drops the cached
 * dialog.
 */
package com.drameria.common

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The one dialog both show functions use; a call either reuses it or dismisses it before building
 * a replacement.
 */
var dialog: Dialog? = null
var messageView: TextView? = null
/**
 * Created on the main looper on first use and then kept; in this file it carries only the timeout
 * post, so removeCallbacksAndMessages(null) cancels just that.
 */
var handler: Handler? = null
var dialogContext: Context? = null
/**
 * Nonzero while a dialog shown here is up: set at each show and reset to 0 by the dismiss
 * listeners; other code reads only whether it is zero.
 */
var startTime: Long = 0


/**
 * Shows the loading text of messageResId (-1 gives empty text); if the dialog is still up after
 * delay ms (default 30_000, i.e. 30 s) it closes it, toasts a time-out and calls block, and block
 * is not called when the dialog is dismissed earlier.
 */
@SuppressLint("InflateParams")
fun showLoading(
    context: Context,
    block: () -> Unit,
    messageResId: Int = R.string.text_loading,
    delay: Long = 30_000
) {
    // The destroy observer below needs the owner, so any other context only logs and shows
    // nothing.
    if (context !is LifecycleOwner) {
        Log.e("123->", "Context must be LifecycleOwner")
        return
    }

    context.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        when (event) {
            // Only the owner the dialog belongs to drops it; an earlier screen's destroy leaves a newer dialog alone.
            Lifecycle.Event.ON_DESTROY -> if (dialogContext === context) {
                // References are cleared even when nothing is showing, so the next call builds a
                // dialog for a live context.
                if (startTime != 0L) {
                    dismissDialog()
                }
                dialog = null
                messageView = null
                dialogContext = null
            }
            else -> {}
        }
    })

    // Cancels the previous call's timeout, so only the latest call's delay and block can fire.
    if (handler != null) {
        handler?.removeCallbacksAndMessages(null)
    } else {
        handler = Handler(Looper.getMainLooper())
    }

    // Example: a second call from the same activity takes the reuse branch; a call from another
    // activity builds a fresh dialog on that one.
    if (dialog == null || context != dialogContext) { // create loading dialog
        dialogContext = context //把本次对话框的实际显示的context缓存到本地，下次使用调用
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_progress, null)
        messageView = view.findViewById(R.id.dialogMessage)
        if (messageResId == -1) {
            messageView?.text = ""
        } else {
            messageView?.text = context.resources.getString(messageResId)
        }
        // The old dialog's dismiss listener is dropped first: it runs later and would stop the new dialog's timeout.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss() //防止其他context界面正在显示，进行拦截dialog
        dialog = Dialog(context)
        dialog?.setContentView(view)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(context.applicationContext.resources.getColor(android.R.color.transparent))
        )
        val layoutParams = dialog?.window?.attributes
        // Alpha 0.7 makes the whole dialog window 70% opaque.
        layoutParams?.alpha = 0.7f
        dialog?.window?.attributes = layoutParams
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.setOnDismissListener(::onDialogDismissed)
        startTime = System.currentTimeMillis()
        dialog?.show()
        // Cancelled by the dismiss listener or by the next show call before it runs.
        handler?.postDelayed({
            onLoadingTimeout(context, block)
        }, delay)
    } else { // Reuse loading dialog
        // The reused dialog keeps the dismiss listener set at creation, possibly by showMessage;
        // both listeners do the same work.
        if (messageResId == -1) {
            messageView?.text = ""
        } else {
            messageView?.text = context.resources.getString(messageResId)
        }
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(context.applicationContext.resources.getColor(android.R.color.transparent))
        )
        val layoutParams = dialog?.window?.attributes
        layoutParams?.alpha = 0.7f
        dialog?.window?.attributes = layoutParams
        // Re-added because the last dismiss cleared this flag on the same window.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        startTime = System.currentTimeMillis()
        dialog?.show()
        handler?.postDelayed({
            onLoadingTimeoutReuse(context, block)
        }, delay)
    }
}

/**
 * If the dialog was showing, its dismiss listener then zeroes startTime and cancels the timeout;
 * the dialog stays cached for reuse.
 */
fun dismissDialog() {
    dialog?.dismiss()
}

/**
 * dismissDialog runs first, so startTime is already 0 and the timer cleared before the toast and
 * block run.
 */
private fun onLoadingTimeout(context: Context, block: () -> Unit) {
    if (startTime != 0L) {
        dismissDialog()
        Toast.makeText(context, R.string.text_time_out, Toast.LENGTH_SHORT).show()
        block()
    }
}

/**
 * Same steps as onLoadingTimeout, posted from the reuse branch.
 */
private fun onLoadingTimeoutReuse(context: Context, block: () -> Unit) {
    if (startTime != 0L) {
        dismissDialog()
        Toast.makeText(context, R.string.text_time_out, Toast.LENGTH_SHORT).show()
        block()
    }
}

/**
 * Zeroing startTime and removing callbacks stop a late timeout from toasting or calling block
 * after the dialog is gone.
 */
private fun onDialogDismissed(it: DialogInterface) {
    startTime = 0
    handler?.removeCallbacksAndMessages(null)
    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND or WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
}

/**
 * Same flow as showLoading but with a ready string (default the loading text) and a 10_000 ms (10
 * s) default timeout.
 */
@SuppressLint("InflateParams")
fun showMessage(
    context: Context,
    block: () -> Unit,
    message: String = context.getString(R.string.text_loading),
    delay: Long = 10_000
) {

    if (context !is LifecycleOwner) {
        Log.e("123->", "Context must be LifecycleOwner")
        return
    }
    context.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        when (event) {
            // Only the owner the dialog belongs to drops it; an earlier screen's destroy leaves a newer dialog alone.
            Lifecycle.Event.ON_DESTROY -> if (dialogContext === context) {
                if (startTime != 0L) {
                    dismissDialog()
                }
                dialog = null
                messageView = null
                dialogContext = null
            }
            else -> {}
        }
    })

    if (handler != null) {
        handler?.removeCallbacksAndMessages(null)
    } else {
        handler = Handler(Looper.getMainLooper())
    }

    if (dialog == null || context != dialogContext) { // create loading dialog
        dialogContext = context //把本次对话框的实际显示的context缓存到本地，下次使用调用
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_progress, null)
        messageView = view.findViewById(R.id.dialogMessage)
        messageView?.text = message
        // Another screen's dialog still showing is closed, without its dismiss listener, which would stop this timeout.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = Dialog(context)
        dialog?.setContentView(view)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(context.applicationContext.resources.getColor(android.R.color.transparent))
        )
        val layoutParams = dialog?.window?.attributes
        layoutParams?.alpha = 0.7f
        dialog?.window?.attributes = layoutParams
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // A dialog created here and later reused by showLoading keeps this listener.
        dialog?.setOnDismissListener(::onMessageDialogDismissed)
        startTime = System.currentTimeMillis()
        dialog?.show()
        handler?.postDelayed({
            onMessageTimeout(context, block)
        }, delay)
    } else { // Reuse loading dialog
        // Only the text changes; the dialog stays on the context it was created with.
        messageView?.text = message
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(context.applicationContext.resources.getColor(android.R.color.transparent))
        )
        val layoutParams = dialog?.window?.attributes
        layoutParams?.alpha = 0.7f
        dialog?.window?.attributes = layoutParams
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        startTime = System.currentTimeMillis()
        dialog?.show()
        handler?.postDelayed({
            onMessageTimeoutReuse(context, block)
        }, delay)
    }
}

/**
 * Same steps as onLoadingTimeout, posted from this reuse branch.
 */
private fun onMessageTimeoutReuse(context: Context, block: () -> Unit) {
    if (startTime != 0L) {
        dismissDialog()
        Toast.makeText(context, R.string.text_time_out, Toast.LENGTH_SHORT).show()
        block()
    }
}

/**
 * Same steps as onMessageTimeoutReuse, posted when the dialog was newly created.
 */
private fun onMessageTimeout(context: Context, block: () -> Unit) {
    if (startTime != 0L) {
        dismissDialog()
        Toast.makeText(context, R.string.text_time_out, Toast.LENGTH_SHORT).show()
        block()
    }
}

/**
 * Same work as onDialogDismissed, for dialogs created by showMessage.
 */
private fun onMessageDialogDismissed(it: DialogInterface) {
    startTime = 0
    handler?.removeCallbacksAndMessages(null)
    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND or WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
}
