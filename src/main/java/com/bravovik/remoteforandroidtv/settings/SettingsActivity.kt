/*
 * Opens one section of the settings: it checks the required views, reads the sender_tag extra to
 * pick a SettingsSection, and finishes at once if none matches. It then sends back presses to a
 * BackPressHandler and sets up a SettingsAdapter with a row count and tagged click, toggle and
 * other callbacks. Up navigation runs the same back-press handler.
 */
package com.bravovik.remoteforandroidtv.settings

import app.intent.BackPressHandler
import app.session.SessionState
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import actions.TouchAction
import handlers.ActivityResultHandler
import touch.TouchHandler
import databinding.SettingsBinding
import base.BaseActivity

class SettingsActivity : BaseActivity(), SettingsCallbacks {

    /**
     * Chosen from sender_tag in onCreate. It stays null only when the activity finishes right
     * away.
     */
    private var section: SettingsSection? = null
    lateinit var binding: SettingsBinding
    /**
     * Code 6 handler, used both for the system back button and the toolbar up arrow.
     */
    private val backPressHandler = BackPressHandler(this, 6)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_settings, null, false)
        // Id reported when a required view is missing
        var missingId = R.id.container
        // missingId moves ahead before each check, so the exception names the first required view
        // that is absent.
        if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.container) != null) {
            missingId = R.id.contentContainer
            if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.contentContainer) != null) {
                missingId = R.id.recyclerView
                val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
                if (recyclerView != null) {
                    missingId = R.id.toolbar
                    val toolbar = ViewBindings.findChildViewById<AppToolbarView>(view, R.id.toolbar)
                    if (toolbar != null) {
                        missingId = R.id.toolbarTitle
                        if (ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.toolbarTitle) != null) {
                            val root = view as ConstraintLayout
                            binding = SettingsBinding(root, recyclerView, toolbar, 0)
                            setContentView(root)

                            // Crashlytics adds this line to the log sent with any later crash
                            // report.
                            FirebaseCrashlytics.getInstance().log("SA: created")

                            // Get section
                            val senderTag = intent.getIntExtra("sender_tag", -1)
                            // Without the extra the tag is -1, which matches only a section whose
                            // code is -1.
                            section = SettingsSection.entries.find { it.code == senderTag }

                            // Close when no section matches the sender tag
                            if (section == null) {
                                // Returning right after finish skips the adapter, back callback
                                // and toolbar setup.
                                finish()
                                return
                            }

                            // Route back presses to the handler
                            onBackPressedDispatcher.addCallback(this, backPressHandler)

                            val list = binding.recyclerView as RecyclerView
                            list.adapter = SettingsAdapter().apply {
                                this.owner = this@SettingsActivity
                                // One row more while the data holder is set
                                this.spanCount = if (App.connectedDevice != null) {
                                    // A supported-state count other than 2 adds one more row. With
                                    // a device connected and 3 states this gives 8; with no device
                                    // and 2 states it gives 6.
                                    if (SessionState.getSupportedStates().size != 2) 8 else 7
                                } else {
                                    if (SessionState.getSupportedStates().size != 2) 7 else 6
                                }
                                // Inside apply, this is the adapter, so each handler below
                                // receives the adapter plus its own code. Only owner is given the
                                // activity explicitly.
                                this.touchHandler = TouchHandler(TouchAction(this, 1), 0.8f)
                                this.onItemClick = SettingsClick(this, 0)
                                this.onToggle = SettingsClick(this, 1)
                                this.onSelect = SettingsClick(this, 2)
                                this.onRefresh = SettingsClick(this, 3)
                                this.onReset = SettingsClick(this, 4)
                                this.onSwitch = SettingsClick(this, 5)
                                this.onAction = ActivityResultHandler(this, 27)
                                this.onOpen = SettingsClick(this, 6)
                                this.onSort = SettingsRow(this)
                            }

                            //bind layout manager
                            list.layoutManager = LinearLayoutManager(list.context)

                            // Set action bar
                            setSupportActionBar(binding.toolbar as AppToolbarView)
                            // Empty action bar title, with the up arrow enabled so
                            // onSupportNavigateUp is reached.
                            supportActionBar?.title = ""
                            supportActionBar?.setDisplayHomeAsUpEnabled(true)
                            supportActionBar?.setDisplayShowHomeEnabled(true)
                            return
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation runs the same logic as a system back press.
        backPressHandler.handleOnBackPressed()
        return false
    }

}
