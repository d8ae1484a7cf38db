/*
 * Binds the apps-tab layout to typed fields. inflate inflates the layout and hands the root to
 * bind. bind looks up each required id below the root, in a fixed order, and casts each view to
 * the type at the same constructor position. A missing id or a different view type fails at once
 * instead of later.
 */
package com.bravovik.remoteforandroidtv.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R

/** The apps tab (fragment_all_apps): the search field, the recent apps row and the app list. */
class InputBinding(
    private val rootView: ConstraintLayout,
    val allRecyclerView: RecyclerView,
    val contentLayout: LinearLayout,
    val recentAppsContainer: LinearLayout,
    val recentAppsRecyclerView: RecyclerView,
    val searchContainer: LinearLayout,
    val searchET: AppCompatEditText,
    val searchIcon: AppCompatImageView,
) : ViewBinding {

    /**
     * The root must be a ConstraintLayout, or bind's cast throws.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): InputBinding =
            bind(inflater.inflate(R.layout.fragment_all_apps, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): InputBinding {
            // The position in this array is the index into found, so the ids and the constructor
            // casts must stay in the same order.
            val ids = intArrayOf(
                R.id.allRecyclerView, R.id.contentLayout, R.id.recentAppsContainer, R.id.recentAppsRecyclerView,
                R.id.searchContainer, R.id.searchET, R.id.searchIcon,
            )
            // The first id not found stops the lookup with a NullPointerException that carries the
            // id's resource name.
            val found = ids.map { id ->
                ViewBindings.findChildViewById<View>(view, id)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            }
            // Each cast throws a ClassCastException if the layout puts a different view type under
            // that id.
            return InputBinding(
                view as ConstraintLayout, found[0] as RecyclerView, found[1] as LinearLayout, found[2] as LinearLayout,
                found[3] as RecyclerView, found[4] as LinearLayout, found[5] as AppCompatEditText, found[6] as AppCompatImageView,
            )
        }
    }
}
