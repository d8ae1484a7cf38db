package ui.dialog

import android.view.View

import com.bravovik.remoteforandroidtv.R

import config.AppConfig

import databinding.ImageDialogBinding

import text.TextHelper

// Step 0 animates the dialog root and then runs step 1, which switches to the link prompt
class DialogRunnable(private val owner: ImageDialog, private val index: Int): Runnable {

    private fun runFirstStep() {
        AppConfig.animateTo(owner.binding.root, 0L, DialogRunnable(owner, 1), 0, 5)
    }

    override fun run() {
        // Any index other than 0 takes the prompt branch, so step 1 always lands there.
        when (index) {
            0 -> {
                runFirstStep()
                return
            }
            else -> {
                val binding = owner.binding as ImageDialogBinding
                TextHelper.setText(binding.titleTV, R.string.would_you_like_to_copy_the_link_to_the_clipboard, null, null, 0, 0, 0, 126)
                // The prompt container appears and the image leaves the layout.
                binding.container.visibility = View.VISIBLE
                binding.imageView.visibility = View.GONE
                AppConfig.animate(15, 0L, binding.root, null)
            }
        }
    }
}
