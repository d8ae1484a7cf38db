/*
 * Shows a help list screen. onCreate inflates the layout, shows the spinner, sets up the toolbar
 * and starts fetchHelpItems on the IO dispatcher. displayHelpItems turns each DBHelpItem into a
 * titled entry holding one ExpandedHelpItem built from its description, then passes the list to
 * storeHelpItems on the main dispatcher. setLoading switches between the progress view and the
 * content view. Both coroutines run in lifecycleScope, so they are cancelled when the activity is
 * destroyed.
 */
package com.bravovik.remoteforandroidtv.help

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import databinding.HelpSelectionBinding

import callbacks.HelpSelectionView

import com.bumptech.glide.d
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.help.objs.DBHelpItem
import com.bravovik.remoteforandroidtv.help.objs.DBHelpItemsWrapper
import com.bravovik.remoteforandroidtv.help.objs.ExpandedHelpItem

import helpitems.fetchHelpItems
import helpitems.storeHelpItems

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.reddot.RedDotRegistry

class HelpSelectionActivity : AppCompatActivity(), HelpSelectionView {

    lateinit var binding: HelpSelectionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The local shadows the field, and also assigns it so that setLoading, which reads the
        // field, works on the next lines.
        val binding = HelpSelectionBinding.inflate(layoutInflater).also { this.binding = it }
        setContentView(binding.root)
        setLoading(true)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // fetch help items
        lifecycleScope.launch(Dispatchers.IO) {
            fetchHelpItems(this@HelpSelectionActivity)
        }

        // mark help as seen
        d.p().putBoolean(RedDotRegistry.helpScreenSeenKey, false)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return false
    }

    /**
     * A null wrapper gives an empty list, and that empty list is still passed to storeHelpItems.
     */
    fun displayHelpItems(items: DBHelpItemsWrapper?) {
        val helpItems = ArrayList<DBHelpItem>()
        if (items != null) {
            for (item in items.items) {
                // Each item is changed in place, so the objects inside the wrapper also get the
                // new title and items.
                item.title = item.list_item_title
                item.items = listOf(
                    ExpandedHelpItem(
                        item.list_item_description,
                        getString(R.string.icon_arrow),
                        0
                    )
                )
                // Input order is kept. For example, three wrapper items give three entries in the
                // same order.
                helpItems.add(item)
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            storeHelpItems(this@HelpSelectionActivity, helpItems)
        }
    }

    /**
     * The two views are always given opposite visibility, so exactly one of them shows.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            binding.loadingProgress.visibility = View.VISIBLE
            binding.contentParentView.visibility = View.GONE
        } else {
            binding.loadingProgress.visibility = View.GONE
            binding.contentParentView.visibility = View.VISIBLE
        }
    }

    companion object {
        const val defaultState: Int = 0
    }
}
