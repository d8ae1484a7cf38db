package callbacks

import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import media.picker.Asset

/** The picked photos and videos that open the cast screen, under "media_assets". */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
@Suppress("UNCHECKED_CAST")
fun Bundle.getMediaAssets(): ArrayList<Asset>? =
    getSerializable("media_assets", ArrayList::class.java) as ArrayList<Asset>?
