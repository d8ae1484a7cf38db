package status

/** No status yet: the value a cast connection's status holds until the connection reports. */
object NoStatus
