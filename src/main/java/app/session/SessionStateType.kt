package app.session

/** The remote types: the phone's IR blaster, IR over the headset jack, and the network remote. */
enum class SessionStateType {
    IR,
    INPUT,
    SMART,
}
