/*
 * Failure status whose cause and retry flag setStatus hands to ReconnectTask.
 */
package connect


// Connection failed state
data class ConnectionFailedState(val exception: Exception, val tryAgain: Boolean) : ConnectStatus() {
    override fun toString(): String = "ConnectionFailed(exception=$exception, tryAgain=$tryAgain)"
}
