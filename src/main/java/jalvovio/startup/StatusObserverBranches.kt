// Branch 2 of StatusObserver (the cast connection state of CastConnectionFragment). Nothing
// constructs StatusObserver(fragment, 2): CastConnectionFragment has its own observer, so this
// branch is moved here, out of the build (excluded in pom.xml).
package jalvovio.startup

import devicestate.DeviceState
import devicestate.DeviceStates
import media.picker.CastConnectionFragment
import cast.ShowFailureCoroutine

// when (kind) {
            2 -> {
                // value must be a DeviceState here, or the cast throws; NONE is skipped entirely.
                val deviceState = value as DeviceState
                if (deviceState != DeviceStates.NONE) {
                    // target is cast only for a state other than NONE, so for NONE it may be any
                    // object.
                    val fragment = target as CastConnectionFragment
                    when (deviceState) {
                        // The error passed on carries the failed_exclamation_mark string as its
                        // message.
                        DeviceStates.FAILED -> {
                            // onError is called only while the fragment has a context. States
                            // other than FAILED and RETRY are ignored.
                            fragment.context?.getString(R.string.failed_exclamation_mark)
                                ?.let { fragment.onError(Exception(it)) }
                        }

                        DeviceStates.RETRY -> {
                            // RETRY runs ShowFailureCoroutine on the main thread in the fragment's
                            // lifecycle scope, so that work is cancelled once the fragment's
                            // lifecycle is destroyed.
                            fragment.lifecycleScope.launch(
                                Dispatchers.Main,
                                block = ShowFailureCoroutine(fragment)
                            )
                        }
                    }
                }
            }

// }
