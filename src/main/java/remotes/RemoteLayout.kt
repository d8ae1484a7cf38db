package remotes

/** A remote set's layout: its key names with their codes, its size, and the layout's raw bytes. */
class RemoteLayout(
    val values: HashMap<String, String>,
    val width: Int,
    val height: Int,
    val bytes: ByteArray,
)
