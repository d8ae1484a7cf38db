/*
 * Starts RemoteSelectActivity from the intent the package manager gives as the app's launcher
 * entry and lays its window out at 1080 by 1920. It then checks the first screen's remote-type
 * carousel and texts, and the help dialog's two buttons. Native graphics mode makes drawing the
 * laid-out window produce real pixels, which writePng saves when the screenshot property is set.
 */
package com.bravovik.remoteforandroidtv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.bravovik.remoteforandroidtv.remoteselect.RemoteSelectActivity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.bravovik.remoteforandroidtv.form.FormActivity
import com.bravovik.remoteforandroidtv.help.idleUntil
import com.bravovik.remoteforandroidtv.help.tap
import databinding.CheckboxDialogBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import ui.dialog.CheckboxDialog

/**
 * Starts the app from its launcher entry, as the README's start command does: prints the texts
 * on the screen and, with -Dscreenshot=<file>, writes a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchAppTest {

    @Test
    fun launcherOpensTheRemoteSelectScreenWithItsRemoteTypes() {
        val activity = launch()
        val root = activity.window.decorView

        val texts = ArrayList<String>()
        collectTexts(root, texts)
        texts.forEach { println("screen: $it") }
        System.getProperty("screenshot")?.let { writePng(root, File(it)) }

        val carousel = activity.getRemotesRV() as DiscreteScrollView
        assertEquals(3, activity.getRemoteSelectAdapter()!!.itemCount)
        // childCount above 0 shows the carousel laid out items at the size launch set.
        assertTrue(carousel.childCount > 0)
        assertTrue(texts.contains("Smart TV"))
    }

    @Test
    fun theHelpMarksFormButtonOpensTheFormWhileNotNowOnlyCloses() {
        val activity = launch()
        for ((label, opensForm) in listOf("Not now" to false, "Fill in the form" to true)) {
            tap(activity.findViewById<View>(R.id.tvQuestionMark)!!)
            val parent = activity.getHelpDialogParentView()
            var dialog: CheckboxDialog? = null
            idleUntil {
                dialog = (0 until parent.childCount).map { parent.getChildAt(it) }.filterIsInstance<CheckboxDialog>().firstOrNull { it.isShowing }
                dialog != null
            }
            val buttons = dialog!!.binding as CheckboxDialogBinding
            // Buttons are picked by their shown text, not by position, so the label decides which
            // one is tapped. getValue throws if neither button reads that label.
            tap(mapOf(buttons.btnOk.text.toString() to buttons.positiveButton, buttons.btnCancel.text.toString() to buttons.negativeButton).getValue(label))
            shadowOf(Looper.getMainLooper()).idle()
            // The label is the failure message. Not now must start nothing, so its expected class
            // name is null.
            assertEquals(label, if (opensForm) FormActivity::class.java.name else null, shadowOf(activity).nextStartedActivity?.component?.className)
            assertFalse(dialog!!.isShowing)
        }
    }

    /** Starts the app from its launcher entry and lays its first screen out. */
    private fun launch(): RemoteSelectActivity {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(RemoteSelectActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(RemoteSelectActivity::class.java, Intent(launch)).setup().get()
        val root = activity.window.decorView
        // A fixed exact size lets the carousel lay out children and gives writePng a bitmap of
        // that size, since createBitmap rejects a zero width or height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // Runs the work posted during layout before the tests read the screen.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // GONE and INVISIBLE views are skipped along with their whole subtree. The rest are
        // visited depth first in child order, so texts come out in tree order.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    private fun writePng(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // For PNG the quality of 100 has no effect, as the format is lossless.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
