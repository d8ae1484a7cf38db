// The branch of RecognizingStateSuspend.invoke for a DialogPresenter session (the voice dialog
// that streams the recording to the TV). Nothing constructs a DialogPresenter, and its file stays
// out of the build with the classes it needs; this file stays out too (pom.xml excludes it).
package app.dispatch2

import app.callbacks.DelayedAction
import app.dialog.presenter.DialogPresenter
import app.settings.SettingsBinding
import config.AppConfig

// override suspend fun invoke(scope: CoroutineScope) {
        if (dialog is DialogPresenter) {
            view.context.getString(2131886827)
            // This action is built with kind 1 and is not run here. It is passed on wrapped in a
            // DelayedAction of kind 3.
            val cancelBtn = CancelAction(controller, view, 1)
            val binding = view.binding as SettingsBinding
            val btn = binding.micBtn
            // The mic button animates at once with delay 0, before the loading phase is set.
            AppConfig.animate(btn, 0L, null, 0, 7)
            // In the presenter state, the cancel action with kind 1 is handed to the loading phase
            // instead.
            view.setLoadingPhase(DelayedAction(cancelBtn, 3))
        }
// }
