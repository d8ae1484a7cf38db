// The modes of BackPressHandler.handleOnBackPressed that no caller constructs: 3
// (FileConversionFragment, which keeps its own back callback) and 5 (SlideshowFragment, which is
// out of the build). This file stays out of the build (README).
package app.intent

import app.cast.image.FileConversionFragment
import slideshow.SlideshowFragment

// when (mode) {
            3 -> { // FileConversionFragment
                (target as FileConversionFragment).openDocumentPicker()
            }
            /**
             * A press first hides an open choice list, and only when none is open does the back
             * stack pop, so one press never does both.
             */
            5 -> { // SlideshowFragment
                val act = target as SlideshowFragment
                val choiceList = act.choiceListProvider.currentList()
                if (null != choiceList) {
                    choiceList.hide()
                } else {
                    // A detached fragment has no activity, so the press is ignored.
                    val activity = act.activity
                    if (activity != null) {
                        // popBackStack is asynchronous, so the fragment leaves after this branch
                        // returns; a null fragment manager makes the press a no-op.
                        activity.supportFragmentManager?.popBackStack()
                    }
                }
            }
// }
