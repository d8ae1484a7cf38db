/*
 * Gives the cast tab two entries. The gallery button launches a media picker and the file button
 * launches a document picker. A parsed result is put into a fresh Bundle and the matching fragment
 * is swapped into this fragment's container on the back stack. A result that cannot be parsed, or
 * one arriving with no context, opens nothing.
 */
package app.media

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.cast.image.FileConversionFragment
import com.bravovik.remoteforandroidtv.R
import media.picker.AssetPicker

/**
 * The cast feature of the remote screen: its gallery entry picks photos and videos and opens
 * CastMediaFragment with them ("media_assets"); its file entry picks a document and opens
 * FileConversionFragment with it ("file_asset"). Each opens in this tab's place, and back returns here.
 */
class CastEntryFragment : Fragment() {

    /**
     * Registered as a property initializer, before the fragment is created, as
     * registerForActivityResult requires.
     */
    private val galleryPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val assets = context?.let { AssetPicker.parseMultipleResults(it, result) } ?: return@registerForActivityResult
        open(CastMediaFragment(), Bundle().apply { putSerializable("media_assets", assets) })
    }

    private val filePicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val asset = context?.let { AssetPicker.parseSingleResult(it, result) } ?: return@registerForActivityResult
        open(FileConversionFragment(), Bundle().apply { putSerializable("file_asset", asset) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_cast_entry, container, false)
        // A layout without the button simply gets no listener.
        view.findViewById<View>(R.id.red_dot_cast_gallery_button)?.setOnClickListener {
            galleryPicker.launch(AssetPicker.createPickerIntent(it.context, R.string.select_media))
        }
        view.findViewById<View>(R.id.red_dot_cast_file_button)?.setOnClickListener {
            // Any openable document of any MIME type can be chosen.
            filePicker.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
        }
        return view
    }

    private fun open(fragment: Fragment, args: Bundle) {
        fragment.arguments = args
        // Replaces this fragment within its own container id; addToBackStack lets back pop to it.
        // commit is asynchronous.
        parentFragmentManager.beginTransaction().replace(id, fragment).addToBackStack(null).commit()
    }
}
