package app.dialog2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.quatenor.ascy.R

/**
 * Utility object to create and manage message dialogs.
 *
 * This object provides convenience methods for showing confirmation dialogs with
 * both predefined and custom messages, including options for themes and colors.
 */

object MessageDialogs {

    /**
     * Shows a confirmation dialog using a predefined message resource ID.
     *
     * @param context The context used to access resources and inflate the dialog.
     * @param messageId The string resource ID containing the message to display.
     * @param confirmAction A lambda executed when the confirm button is clicked.
     * @return The created [AlertDialog] instance.
     */
    fun showMessageRes(
        context: Context,
        messageId: Int,
        confirmAction: (() -> Unit)? = null
    ): AlertDialog {
        // getString throws Resources.NotFoundException if messageId does not name a string
        // resource.
        val message = context.getString(messageId)
        // No cancel action is passed, but the cancel button still dismisses the dialog.
        return createDialog(context, message, confirmAction = confirmAction, cancelAction = null)
    }

    /**
     * Creates a fully configurable confirmation dialog with a custom message.
     *
     * <p>This method provides the most flexible configuration for the confirmation dialog. You can customize
     * the title, message, tint of the confirm button, and provide lambdas for the confirm and cancel
     * actions. It is designed to be the core function for other dialog-creation methods.
     *
     * <p>Example usage:
     * <pre>
     * MessageDialogs.createDialog(
     *     context = context,
     *     message = "Are you sure you want to exit?",
     *     title = "Confirmation",
     *     titleColor = R.color.colorBlue,
     *     confirmAction = { },
     *     cancelAction = { }
     * )
     * </pre>
     *
     * @param context The context required to access resources and inflate the dialog layout.
     * @param message The main message content to be displayed in the dialog.
     * @param title An optional title for the dialog. If null, the title section is not displayed.
     * @param titleColor The color resource of the confirm button, or -1 to keep the default tint.
     * @param confirmAction A lambda to be executed when the confirm button is clicked.
     * @param cancelAction A lambda to be executed when the cancel button is clicked.
     * @return The created [AlertDialog] instance.
     */
    fun createDialog(
        context: Context,
        message: String,
        title: String? = null,
        titleColor: Int = -1,
        confirmAction: (() -> Unit)? = null,
        cancelAction: (() -> Unit)? = null,

    ): AlertDialog {
        // The root is inflated without a parent because AlertDialog.Builder.setView attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_file, null)
        val confirmButton = view.findViewById<MaterialButton>(com.renvofen.device_case_app.R.id.viewActionConfirm)
        val cancelButton = view.findViewById<MaterialButton>(com.renvofen.device_case_app.R.id.viewActionCancel)
        val dialogTitle = view.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewDialogTitle)
        val dialogMessage = view.findViewById<TextView>(R.id.viewDialogMsg)
        val viewLine = view.findViewById<View>(R.id.viewLine)
        // A null title hides both the title text and the divider line, so the message stands
        // alone.
        if (title != null) {
            dialogTitle.text = title
        } else {
            dialogTitle.visibility = View.GONE
            viewLine.visibility = View.GONE
        }
        dialogMessage.text = message
        // -1 means no color was given, and the confirm button keeps the tint from the layout.
        if(titleColor != -1){
            // titleColor is a color resource ID that is resolved here, not a color value. Despite
            // its name, it tints the confirm button rather than the title.
            confirmButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, titleColor))
        }
        val dialog = AlertDialog.Builder(context, R.style.CustomDialogTheme)
            .setView(view)
            .show()
        // The window's default background is replaced with a transparent one, so only the inflated
        // layout is visible.
        val transparentColor = ColorDrawable(context.applicationContext.resources.getColor(android.R.color.transparent))
        dialog.window?.setBackgroundDrawable(transparentColor)
        // The click listeners are set only after the dialog exists, because they must capture it
        // in order to dismiss it.
        confirmButton.setOnClickListener { onConfirmClick(dialog, confirmAction, it) }
        cancelButton.setOnClickListener { onCancelClick(dialog, cancelAction, it) }

        return dialog
    }

    /**
     * A convenience method to create a confirmation dialog with both a title and a message.
     *
     * <p>This method provides shortcuts to [createDialog], specifically for the common use case of having both
     * a non-null title and a confirm action.
     *
     * @param context The context required to access resources.
     * @param title The title to display at the top of the dialog.
     * @param message The main message content to display in the body.
     * @param confirmAction A lambda to be executed when the confirm button is clicked.
     * @return The created [AlertDialog] instance.
     */
    fun createTitledDialog(
        context: Context,
        title: String,
        message: String,
        confirmAction: (() -> Unit)? = null
    ): AlertDialog {
        // A non-null title always shows the title and divider, and the confirm button keeps its
        // default tint.
        return createDialog(context, message, title, confirmAction = confirmAction)
    }

    private fun onConfirmClick(
        dialog: AlertDialog,
        confirmAction: (() -> Unit)?,
        view: View?
    ) {
        // The dialog is dismissed before the action runs, even when the action is null. An action
        // that opens another dialog does not find this one still open.
        dialog.dismiss()
        confirmAction?.invoke()
    }

    private fun onCancelClick(
        dialog: AlertDialog,
        cancelAction: (() -> Unit)?,
        view: View?
    ) {
        // The cancel button follows the same order as confirm: dismiss first, then run the
        // optional action.
        dialog.dismiss()
        cancelAction?.invoke()
    }


    /**
     * Shows a confirmation dialog using the specified message resource ID, with a blue confirm button and no additional title.
     *
     * This is a preconfigured variant that triggers a dialog with a blue confirmation button.
     *
     * @param context The context used to resolve resources and inflate the dialog.
     * @param messageId The string resource ID to be used as the dialog message.
     * @param confirmAction Optional lambda executed when the confirm button is clicked.
     * @return The created [AlertDialog] instance.
     */
    fun createBlueMessageDialog(
        context: Context,
        messageId: Int,
        confirmAction: (() -> Unit)? = null
    ): AlertDialog {
        val message = context.getString(messageId)
        // The only difference from showMessageRes is the blue confirm button.
        return createDialog(context, message, confirmAction = confirmAction,titleColor = com.fendavel.resourcedidi.R.color.colorBlue)
    }

}
