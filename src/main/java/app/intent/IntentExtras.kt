package app.intent

import android.content.Intent
import android.os.Bundle
import android.os.Build
import androidx.annotation.RequiresApi
import app.connection.ManualConnectionBundle
import app.session.SessionStateType
import media.picker.DocumentAsset

/** Typed reads of the extras that screens are started with. */
object IntentExtras {

    /** The remote type whose learn-more tab opens first ("first_state"). */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun getFirstState(intent: Intent): SessionStateType? =
        intent.getSerializableExtra("first_state", SessionStateType::class.java)

    /** The document that the cast-a-document screen opens with ("file_asset"; API 33 and up). */
    @JvmStatic
    fun getFileAsset(args: Bundle): DocumentAsset? =
        args.getSerializable("file_asset", DocumentAsset::class.java)

    /** What the manual-connection screen shows ("manual_connection_bundle"; API 33 and up). */
    @JvmStatic
    fun getManualConnectionBundle(intent: Intent): ManualConnectionBundle? =
        intent.getSerializableExtra("manual_connection_bundle", ManualConnectionBundle::class.java)
}
