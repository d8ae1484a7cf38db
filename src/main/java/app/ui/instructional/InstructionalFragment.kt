/*
 * Inflates the instructional screen and binds its children by hand, looking each one up in turn.
 * The first child that is missing stops the lookup with an exception that names it. On success it
 * shows or hides one section by the stored session state, posts a follow-up runnable to the root,
 * and keeps the binding until the view is destroyed.
 */
package app.ui.instructional

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.dispatch2.DispatchRunnable
import app.remote.clicks.ClickDispatcher
import app.session.SessionStateType as LearnMoreTab
import com.bumptech.glide.d
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.InstructionalLinearLayout
import databinding.InstructionalBinding

class InstructionalFragment : Fragment() {

    var binding: InstructionalBinding? = null

    init {
        ClickDispatcher(this, 4)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(2131558512, container, false)
        // id of the child whose lookup failed, reported below
        var missingId = 2131362062
        val smartLl = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362062)
        if (smartLl != null) {
            // missingId is moved forward before each lookup, so the thrown message names the child
            // that was not found.
            missingId = 2131362332
            val linearLayout = ViewBindings.findChildViewById<InstructionalLinearLayout>(view, 2131362332)
            if (linearLayout != null) {
                missingId = 2131362333
                // This child is only checked for presence; it is not passed to the binding.
                if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131362333) != null) {
                    missingId = 2131362347
                    val imageView = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362347)
                    if (imageView != null) {
                        missingId = 2131362358
                        val textView = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362358)
                        if (textView != null) {
                            val root = view as ConstraintLayout
                            val newBinding = InstructionalBinding(root, smartLl, linearLayout, imageView, textView, 1)
                            binding = newBinding
                            val context = context
                            // With no context, the session check and the posted runnable are
                            // skipped, but the binding is still returned.
                            if (context != null) {
                                val sessionLabel = d.p().getString("curr_session_state_name", null)!!
                                val tab = LearnMoreTab.valueOf(sessionLabel)
                                // The SMART tab hides this layout; any other session state shows
                                // it.
                                smartLl.visibility =
                                    if (tab == LearnMoreTab.SMART) View.GONE else View.VISIBLE
                                // Posting runs the runnable later on the UI thread, after
                                // onCreateView has returned.
                                root.post(DispatchRunnable(newBinding, context, this, 1))
                            }
                            return binding!!.root as ConstraintLayout
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // binding stays null from here until the next onCreateView, so the fragment holds no views
        // after they are destroyed.
        binding = null
    }
}
