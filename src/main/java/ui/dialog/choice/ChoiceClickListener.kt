package ui.dialog.choice

import android.view.View

class ChoiceClickListener(val view: CustomChoiceListView, val type: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {

        // A type of 0 means the primary button and any other value means the secondary one. While
        // callback is null, a click does nothing.
        when (type) {

            0 ->  // handle the click on the primary button
                view.callback?.onPrimaryClick(view)

            else ->  // handle the click on the secondary button
                view.callback?.onSecondaryClick(view)

        }
    }

}
