// Stand-in for Android-SpinKit's SpinKitView (not served by the registries here): a plain
// indeterminate progress spinner.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * SpinKit's style and color attributes are not read here; the platform's own spinner is shown.
 */
class SpinKitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs)
