/*
 * Renames the resource-named keys of a remote set's map in place, keeping each key's value.
 */
package resolver

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Resolves the key names of a remote set that name a string resource. */
object StringResolver {
    /** The text of the string resource [resId]. */
    fun resolve(context: Context, resId: Int): String = context.getString(resId)

    /** A key named "@string/x" is renamed to the text of string x, the text the buttons send. */
    fun resolve(context: Context, remoteName: String?, values: HashMap<String, String>) {
        // filter copies the matching keys into a new list first, so removing from values inside
        // the loop is allowed.
        for (name in values.keys.filter { it.startsWith("@string/") }) {
            val id = context.resources.getIdentifier(name.removePrefix("@string/"), "string", context.packageName)
            // getIdentifier gives 0 when there is no such string; then the key stays as it is and
            // only a Crashlytics log line is written. If the text equals an existing key, that
            // entry's value is replaced.
            if (id != 0) values[context.getString(id)] = values.remove(name)!!
            else FirebaseCrashlytics.getInstance().log("RNR: $remoteName names no string $name")
        }
    }
}
