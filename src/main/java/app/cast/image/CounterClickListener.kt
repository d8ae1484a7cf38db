/*
 * Steps the owner's selected index forward (0) or back (1) and reconverts the asset; any other
 * value calls goBack.
 */
package app.cast.image

class CounterClickListener(private val owner : FileConversionFragment, private val which:Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) { when (which) {
        0 -> { owner.fileAsset?.let { owner.selectedIndex++; owner.convertFile(it) } } 1 -> { owner.fileAsset?.let { owner.selectedIndex--; owner.convertFile(it) } }
        else -> owner.goBack() } }
}
