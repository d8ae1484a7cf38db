package app.dispatch2

import app.device.RemoteFeature
import app.remote4.IrRemoteActivity
import kotlin.jvm.internal.Lambda

// Runs one of several small actions on the captured object, chosen by caseIndex.
class DispatchLambda(val captured: Any?, val caseIndex: Int) :
    Lambda<Any?>(0), kotlin.jvm.functions.Function0<Any?> {
    /**
     * Each index expects its own type in captured. A mismatch throws ClassCastException. The
     * other indexes stand in DispatchLambdaBranches.kt; here they do nothing.
     */
    override fun invoke(): Any? {
        return when (caseIndex) {
            23 -> { val activity = captured as IrRemoteActivity; activity.openFeature(RemoteFeature.EXTERNAL_TV); Unit }
            else -> null
        }
    }
}
