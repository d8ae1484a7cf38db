/*
 * Builds its whole screen in code: a padded vertical list with one text view per entry of the
 * intent's bundle, set as the content view.
 */
package com.bravovik.remoteforandroidtv.voicecommand.states.appmodule

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import base.BaseActivity
import com.bravovik.remoteforandroidtv.R
import voice.command.VersionBundle

/** How voice commands work: the lines whose string ids come in the "versions_bundle" extra. */
class VoiceCommandExplainerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16 dp converted to pixels and truncated; a density of 2.75 gives 44.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val lines = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.color.voice_background)
        }
        // A missing extra yields null, and orEmpty then adds no lines; an extra of another type
        // makes the cast throw.
        val bundle = intent.getSerializableExtra("versions_bundle") as VersionBundle?
        for (line in bundle?.versions.orEmpty()) {
            lines.addView(AppCompatTextView(this).apply {
                // Each entry must be an Int string resource id, or the cast throws.
                setText(line as Int)
                setTextColor(getColor(R.color.white))
                // Half the padding above and below each line spaces the lines out.
                setPadding(0, padding / 2, 0, padding / 2)
            })
        }
        setContentView(lines)
    }
}
