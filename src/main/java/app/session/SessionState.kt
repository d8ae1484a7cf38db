/*
 * Keeps the current session state as an enum name under the key curr_session_state_name via d.p().
 * saveState writes the name, and loadSavedState reads it back and converts it to the enum.
 * getSupportedStates builds the available choices from two flags and logs them to Crashlytics.
 */
package app.session

import com.bumptech.glide.d
import com.google.firebase.crashlytics.FirebaseCrashlytics

object SessionState {


      fun loadSavedState(): SessionStateType {
        val preferencesStr =
            d.p().getString("curr_session_state_name", null)!!
        return SessionStateType.valueOf(preferencesStr)
    }


      fun getSupportedStates(): ArrayList<SessionStateType> {
        val ret = arrayListOf<SessionStateType>()
        // IR and INPUT exclude each other. HAS_IR set gives [IR], otherwise [INPUT]. is_app_smart
        // then adds SMART, for example [IR, SMART].
        if (d.p().isFlagSet("HAS_IR"))
            ret.add(SessionStateType.IR)
        else
            ret.add(SessionStateType.INPUT)

        if (d.p().isFlagSet("is_app_smart")) {
            ret.add(SessionStateType.SMART)
        }

        FirebaseCrashlytics.getInstance().log("SST: supp states: $ret")
        return ret
    }


      fun saveState(state: SessionStateType) {
        d.p().putString("curr_session_state_name", state.name)
    }
}
