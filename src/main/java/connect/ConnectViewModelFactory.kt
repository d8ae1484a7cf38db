/*
 * Builds ConnectViewModel from the stored Application and ConnectScreen callback. Requesting any
 * unrelated class throws IllegalArgumentException.
 */
package connect

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ConnectViewModelFactory(
    val application: Application,
    val callback: ConnectScreen
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // isAssignableFrom also accepts supertypes, so asking for ViewModel::class.java returns a
        // ConnectViewModel too.
        if (!modelClass.isAssignableFrom(ConnectViewModel::class.java))
            throw IllegalArgumentException("Unknown ViewModel class")

        return ConnectViewModel(application, callback) as T
    }
}
