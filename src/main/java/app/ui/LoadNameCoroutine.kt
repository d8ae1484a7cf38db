/*
 * Only when dir is "3", converts the item's name, with underscores as spaces, into display text.
 * It then runs the block returned by updatePresenter on the main dispatcher.
 */
package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.AppItem
import textutil.HtmlText

internal suspend fun loadNameCoroutine(dir: String, presenter: AllAppsFragment, data: AppItem) {
    if (dir == "3") {
        val title = HtmlText.toDisplayText(data.name.replace("_", " "))
        withContext(Dispatchers.Main, updatePresenter(presenter, title))
    }
}
