/*
 * Builds a form screen from FormBinding, with a titleless toolbar that has an up arrow, three text
 * fields reporting edits to one FieldTextWatcher, and a submit area handled by a TouchHandler.
 * onCreate wires everything once, and onSupportNavigateUp closes the activity.
 */
package com.bravovik.remoteforandroidtv.form

import android.os.Bundle

import actions.TouchAction

import base.BaseActivity

import databinding.FormBinding

import touch.TouchHandler

import views.provideRubberClick

import app.ui.FieldTextWatcher

class FormActivity : BaseActivity() {

    lateinit var binding: FormBinding
    /**
     * Built when the activity object is constructed, before onCreate runs, but attached to a view
     * only in onCreate.
     */
    private val touchListener = TouchHandler(TouchAction(this, 24))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // one watcher shared by all three input fields
        val textWatcher = FieldTextWatcher(this, 5)
        binding.nameET.addTextChangedListener(textWatcher)
        binding.firstET.addTextChangedListener(textWatcher)
        binding.secondET.addTextChangedListener(textWatcher)
        // submitLayout is nullable, so with ?. neither the touch listener nor the rubber click is
        // set when it is null.
        binding.submitLayout?.setOnTouchListener(touchListener)
        binding.submitLayout?.provideRubberClick(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
