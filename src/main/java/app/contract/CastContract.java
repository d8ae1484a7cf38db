/*
 * Defines the two sides of casting one picked asset: the view offers only its Context, while the
 * presenter does the casting, stops work on cancel and answers whether back may be taken.
 */
package app.contract;

import android.content.Context;
import android.widget.ImageView;

import media.picker.Asset;

/** A cast screen and the session that casts its selected photo or video. */
public interface CastContract {

    /** The cast screen. */
    interface View {
        Context getContext();
    }

    /** The cast session of one selected item. */
    interface Presenter {
        /** Called with the preview once it is shown: casts a photo, greys a video's preview. */
        void castImage(ImageView imageView, Asset asset);

        /** Ends the session's work when another item is selected or the user cancels. */
        void onCancel();

        /** Returns true when the screen may go back. */
        boolean handleBackPressed();
    }
}
