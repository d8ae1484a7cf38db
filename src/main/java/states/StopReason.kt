package states

/** Why the connect flow was stopped. */
enum class StopReason { USER_INITIATED, DEVICE_ADDRESS_CHANGED }
