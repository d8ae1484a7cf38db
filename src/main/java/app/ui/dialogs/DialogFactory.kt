/*
 * Builds and fills the app's dialog views: a button dialog, a progress status dialog, and
 * checkbox-based icon and nickname dialogs. Each builder creates the view and casts its binding to
 * the matching generated binding class. It sets texts through setTextOrHide, loads icons with
 * Glide, and shows or hides optional rows by null checks. Every dialog is returned with its click
 * callbacks attached but is never shown here.
 */
package app.ui.dialogs

import android.content.Context
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import databinding.ButtonDialogBinding
import databinding.CheckboxDialogBinding
import databinding.ProgressDialogBinding
import textutil.HtmlText
import textutil.setTextOrHide
import ui.buttondialog.ButtonDialogView
import ui.dialog.CheckboxDialog
import ui.dialog.ProgressDialog

/** Builds the app's dialogs. */
object DialogFactory {

    /**
     * Because buttonTextResId defaults to null, the button row stays hidden unless a label is
     * passed along with onClick.
     */
    fun createButtonDialogWithDefaults(
        context: Context,
        titleResId: Int,
        iconResId: Int?,
        buttonTextResId: Int? = null,
        onClick: ((ButtonDialogView) -> Unit)?
    ): ButtonDialogView {
        return createButtonDialog(
            context = context,
            titleResId = titleResId,
            subtitleResId = null,
            buttonTextResId = buttonTextResId,
            iconResId = iconResId,
            onClick = onClick
        )
    }

    /**
     * Returns a progress dialog whose text is passed to setTextOrHide even when contentTextResId
     * is null.
     */
    fun createStatusDialog(
        context: Context,
        contentTextResId: Int?
    ): ProgressDialog {
        val dialog = ProgressDialog(context)
        // The binding must be a ProgressDialogBinding; any other type makes this cast throw.
        val binding = dialog.binding as ProgressDialogBinding

        binding.statusTv.setTextOrHide(
            textResId = contentTextResId,
            color = ContextCompat.getColor(context, R.color.ronsia_grey_100)
        )

        // Only the single status line is used; the subtitle row is always hidden.
        binding.statusSubtitleTv.visibility = View.GONE

        return dialog
    }

    fun createIconDialog(
        context: Context,
        titleResId: Int? = null,
        titleString: String? = null,
        messageText: Int? = null,
        onOkClicked: ((CheckboxDialog) -> Unit)? = null,
        checkboxText: Int,
        onNoMoreMsgClicked: ((CheckboxDialog) -> Unit)? = null,
        cancelText: Int,
        iconResId: Int,
    ): CheckboxDialog {
        val iconDialogView = CheckboxDialog(context)
        val iconDialogBinding = iconDialogView.binding as CheckboxDialogBinding
        // A title resource wins over titleString, and with neither the title row is hidden. The
        // resource title is set without the grey color that the string title gets.
        if (titleResId != null) {
            iconDialogBinding.titleTV.setTextOrHide(
                textResId = titleResId
            )
            iconDialogBinding.titleTV.visibility = View.VISIBLE
        } else if (titleString != null) {
            iconDialogBinding.titleTV.setTextOrHide(
                text = titleString,
                color = ContextCompat.getColor(context, R.color.ronsia_grey_100)
            )
            iconDialogBinding.titleTV.visibility = View.VISIBLE
        } else {
            iconDialogBinding.titleTV.visibility = View.GONE
        }
        if (messageText == null) {
            iconDialogBinding.subtitleTV.visibility = View.GONE
        } else {
            iconDialogBinding.subtitleTV.visibility = View.VISIBLE
            iconDialogBinding.subtitleTV.setTextOrHide(
                textResId = messageText,
                color = ContextCompat.getColor(context, R.color.ronsia_grey_100)
            )
        }
        // The icon is always loaded, since iconResId is required.
        Glide.with(context)
            .load(iconResId)
            .into(iconDialogBinding.iconImageView)

        // The checkbox row is hidden, so this acts as a two-button icon dialog; checkboxText
        // labels the OK button.
        iconDialogBinding.checkboxContainer.visibility = View.GONE
        iconDialogBinding.btnOk.setText(checkboxText)
        iconDialogBinding.btnCancel.setText(cancelText)

        iconDialogView.userOnPositiveBtnClick = onOkClicked
        // The negative button runs onNoMoreMsgClicked, while onOkClicked goes to the positive one.
        iconDialogView.userOnNegativeBtnClick = onNoMoreMsgClicked
        return iconDialogView
    }


    /**
     * isNewName picks the set-name text, icon and OK label. Otherwise the title is a change-name
     * question ending in "?".
     */
    fun createNicknameDialog(
        context: Context,
        isNewName: Boolean,
        nickname: String?,
        onOkClicked: ((CheckboxDialog) -> Unit)?,
    ): CheckboxDialog {
        val textRes: Int
        val okTextRes: Int
        val imgRes: Int
        val postfix: String
        if (isNewName) {
            textRes = R.string.set_device_name
            imgRes = R.drawable.nickname_add
            okTextRes = R.string.new_nickname
            postfix = ""
        } else {
            textRes = R.string.are_you_sure_you_want_to_khenges_the_device_name
            imgRes = R.drawable.edit_name
            okTextRes = R.string.no_more
            postfix = "?"
        }
        val dialog = CheckboxDialog(context)
        var msg = context.getString(textRes)
        // An explicit nickname wins; otherwise the connected device's nickname is used, and with
        // neither the question text stands alone.
        val nickname = nickname ?: App.connectedDevice?.nickname
        if (nickname != null)
            // With nickname "TV" and isNewName false, the title becomes "<question text>\n[TV]?".
            msg += "\n[$nickname]"
        msg += postfix

        (dialog.binding as CheckboxDialogBinding).titleTV.setTextOrHide(
            text = msg,
        )
        (dialog.binding as CheckboxDialogBinding).subtitleTV.visibility = View.GONE
        val binding = dialog.binding as CheckboxDialogBinding
        Glide.with(binding.root.context)
            .load(imgRes)
            .into(binding.iconImageView)
        binding.btnCancel.setText(R.string.kancel)
        // The OK label is parsed as HTML, so markup in the string resource is rendered.
        binding.btnOk.text = HtmlText.fromHtml(context.getString(okTextRes))
        dialog.userOnPositiveBtnClick = onOkClicked
        return dialog
    }


    fun createButtonDialog(
        context: Context,
        @StringRes titleResId: Int,
        @StringRes subtitleResId: Int?,
        @DrawableRes iconResId: Int?,
        @StringRes buttonTextResId: Int?,
        onClick: ((ButtonDialogView) -> Unit)?
    ): ButtonDialogView {
        // titleResId is required, so the title row is always filled.
        val dialog = ButtonDialogView(context = context)
        val binding = dialog.binding as ButtonDialogBinding
        binding.titleTV.setTextOrHide(
            textResId = titleResId,
            color = ContextCompat.getColor(context, R.color.ronsia_grey_100)
        )
        // The subtitle and icon rows are each shown only when their resource id is given.
        if (subtitleResId != null) {
            binding.subtitleTv.setTextOrHide(
                textResId = subtitleResId,
                color = ContextCompat.getColor(context, R.color.ronsia_grey_100)
            )
            binding.subtitleTv.visibility = View.VISIBLE
        } else
            binding.subtitleTv.visibility = View.GONE

        if (iconResId != null) {
            Glide.with(context).load(iconResId).into(binding.optionalIV)
            binding.optionalIV.visibility = View.VISIBLE
        } else
            binding.optionalIV.visibility = View.GONE

        // The button appears only when both a callback and a label exist; if either is missing, it
        // is hidden and no click handler is set.
        if (onClick != null && buttonTextResId != null) {
            dialog.setUserOnBtnClick(onClick)
            binding.btn.visibility = View.VISIBLE
            binding.tvButton.setText(buttonTextResId)
        } else {
            binding.btn.visibility = View.GONE
        }

        return dialog
    }
}
