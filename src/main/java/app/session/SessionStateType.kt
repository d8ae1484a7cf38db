/*
 * Three remote types, each tied to a string resource. titleResId holds the resource id, not text,
 * so callers resolve it through a Context.
 */
package app.session

import com.bravovik.remoteforandroidtv.R

/**
 * The remote types: the phone's IR blaster, IR over the headset jack, and the network remote;
 * [titleResId] names each one on screen.
 */
enum class SessionStateType(val titleResId: Int) {
    IR(R.string.remote_type_ir),
    INPUT(R.string.remote_type_input),
    SMART(R.string.remote_type_smart),
}
