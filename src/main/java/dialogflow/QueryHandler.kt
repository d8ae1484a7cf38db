/*
 * Acts as the callback that receives the TV's app list. It matches a spoken name against that list
 * and opens the match, reporting every failure through the same ClickCallback.
 */
package dialogflow

import android.content.Context
import app.download.UrlLoader
import app.remote.command.ClickCallback
import app.remote.net.AgtvListItem
import app.remote5.RemoteViewModel
import com.bravovik.remoteforandroidtv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Takes the TV's apps and opens the one named [query] (a spoken app name) through [loader]: an app
 * with exactly that name first, else the first whose name holds it. No match fails [action].
 */
class QueryHandler(
    private val action: ClickCallback,
    private val context: Context,
    private val query: String,
    private val holder: RemoteViewModel,
    private val loader: UrlLoader,
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        if (result is Exception) {
            action(result)
            return
        }
        val wanted = query.lowercase(Locale.ROOT)
        // Anything but a list counts as empty, and entries that are not AgtvListItem are dropped,
        // so both cases end in the not-found error.
        val apps = (result as? List<*>).orEmpty().filterIsInstance<AgtvListItem>()
        // Both passes ignore case. For example, "tv" first finds an app named "TV", and failing
        // that, the first name containing it, such as "Smart TV Guide".
        val app = apps.firstOrNull { it.name.lowercase(Locale.ROOT) == wanted }
            ?: apps.firstOrNull { it.name.lowercase(Locale.ROOT).contains(wanted) }
        if (app == null) {
            action(Exception(context.getString(R.string.voice_app_not_found, query)))
            return
        }
        // The app is opened on IO. When holder has no scope, nothing is launched and action is
        // never called.
        holder.scope?.launch(Dispatchers.IO) { loader(context, app.id, action) }
    }
}
