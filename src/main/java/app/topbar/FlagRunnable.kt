package app.topbar

// Re-enables clicks; type 0 also arms the pending item selection.
class FlagRunnable(
    private val owner: TopBarFeatures,
    private val type: Int,
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                owner.clickEnabled = true
                owner.pendingSelection = true
            }
            else -> {
                // Any non-zero type, such as the 1 passed after hiding the list, only restores
                // clickEnabled.
                owner.clickEnabled = true
            }
        }
    }
}
