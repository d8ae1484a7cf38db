/*
 * Shows a carousel of saved remotes as a BaseView panel that RemoteUiHelpers drives through the
 * RemotesScreen getters and setters here. initViews wires a touch area that closes the panel,
 * hides the list, then asks RemoteUiHelpers to set up and load the remotes. restoreLastUsedRemote
 * later scrolls to the remote named under the saved keys and fades the list in. Choosing a remote
 * or opening the form goes through callback cast to RemoteFragment, and the panel closes
 * afterwards whether or not a fragment is set.
 */
package app.remote.ui3

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import anim.fadeIn
import anim.fadeOut
import app.dispatch.RemoteUiHelpers
import app.remote.ui.ListPresenter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.form.FormActivity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import app.main.ContentModel
import app.session.SessionStateType
import databinding.RemoteSelectBinding
import databinding.RemoteSelectScrBinding
import ui.remote.RemoteFragment
import me.relex.circleindicator.CircleIndicator2
import app.remote.model.RemoteItem
import popup.BaseView
import app.remote.select.RemotesScreen
import touch.TouchHandler

class RemoteSelectView(context: Context) : BaseView(context), RemotesScreen {

  override fun getCrashUniqueIdentifier(): String = "brsdv"

  /**
   * Declared as ConnectionStatus, but every use here casts it to RemoteFragment. While it is null,
   * selection and form opening only close the panel, and the activity, scope and help-parent
   * getters return null.
   */
  var callback: ConnectionStatus? = null
  private var remoteSelectAdapter: ListPresenter? = null
  private var currRVPosition: Int = 0
  /**
   * Closes the panel on touch; initViews attaches it to the touch area.
   */
  val touchListener = TouchHandler({ close() })

  override fun getRemoteSelectAdapter(): ListPresenter? = remoteSelectAdapter

  override fun setRemoteSelectAdapter(adapter: ListPresenter) {
    remoteSelectAdapter = adapter
  }

  override fun getCurrRVPosition(): Int = currRVPosition

  override fun setCurrRVPosition(value: Int) {
    currRVPosition = value
  }



  /**
   * Reconnects only when the fragment has no remote name or a different one, and only if the
   * fragment has a binding and container. The container then fades out over 350 ms, and
   * connectWithTv runs when the fade ends. close() runs at once in every case, without waiting for
   * the fade.
   */
  override fun onRemoteSelected(remoteItem: RemoteItem) {
    (callback as RemoteFragment?)?.let { fragment ->
      val remoteName = fragment.remoteName
      if (remoteName == null || remoteName != remoteItem.name) {
        val fragmentBinding = fragment.binding
        if (fragmentBinding != null) {
          val layout = fragmentBinding.remoteContainer as ConstraintLayout?
          if (layout != null) {
            val onFadedOut = object : Runnable {
              override fun run() {
                 fragment.connectWithTv()
              }
            }
            layout.fadeOut(350L, onFadedOut)
          }
        }
      }
    }
    this.close()
  }

  /**
   * A missing form payload is passed on as an empty array, so RemoteUiHelpers always gets a
   * non-null one.
   */
  override fun onRemoteLongClick(remoteItem: RemoteItem, formData: ByteArray?) {
    RemoteUiHelpers.onRemoteClicked(this, remoteItem, formData ?: ByteArray(0))
  }


  /**
   * Starts FormActivity only if the fragment is attached to an activity; the panel closes either
   * way.
   */
  override fun openForm() {
    (callback as RemoteFragment?)?.activity?.let {
      it.startActivity(Intent(it, FormActivity::class.java))
    }
    this.close()
  }


  /**
   * Looks up the required children in order, reassigning id before each lookup, so when one is
   * missing id still holds that child's id and the exception names it. The first child is only
   * checked for presence and does not go into the binding.
   */
  override fun inflateBinding(): ViewBinding {
    val view = View.inflate(context, R.layout.remote_select_scr, this)
    var id = 2131361947
    if (ViewBindings.findChildViewById<AppCompatImageView>(view, id) != null) {
      id = 2131362056
      val touchArea = ViewBindings.findChildViewById<AppCompatImageView>(view, id)
      if (touchArea != null) {
        id = 2131362633
        val includedView = ViewBindings.findChildViewById<View>(view, id)
        if (includedView != null) {
          val included = RemoteSelectBinding.bind(includedView)
          return RemoteSelectScrBinding(view as ConstraintLayout, touchArea, included)
        }
      }
    }
    val resourceName = view.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun getActivity(): AppCompatActivity? =
    (callback as RemoteFragment?)?.let { remoteFragment ->
      remoteFragment.activity?.let { if (it is AppCompatActivity) it else null }
    }

  override fun getHelpDialogParentView(): ConstraintLayout? =
    (callback as RemoteFragment?)?.let { remoteFragment ->
      RemoteUiHelpers.getParentListener(remoteFragment)?.let {
        (it as ContentModel).binding.root
      }
    }

  /**
   * These three getters cast binding and the included views, so they are only valid once
   * inflateBinding has produced a RemoteSelectScrBinding.
   */
  override fun getRemotesRV(): DiscreteScrollView? =
    (binding as RemoteSelectScrBinding).included.listView as DiscreteScrollView

  override fun getScrollIndicator(): CircleIndicator2? =
    (binding as RemoteSelectScrBinding).included.extraView as CircleIndicator2

  override fun getTVQuestionMark(): View? =
    (binding as RemoteSelectScrBinding).included.iconView as AppCompatTextView


  override fun getScope(): LifecycleCoroutineScope? =
    activity?.lifecycleScope



  /**
   * The list is set to GONE before loading, so it cannot show until restoreLastUsedRemote fades it
   * in.
   */
  override fun initViews() {
    val remoteSelectBinding = binding as RemoteSelectScrBinding
    remoteSelectBinding.touchArea.setOnTouchListener(touchListener)
    (remoteSelectBinding.included.listView as DiscreteScrollView).visibility = View.GONE
    RemoteUiHelpers.setupRemotesView(this)
    RemoteUiHelpers.loadRemotes(this)
  }



  /**
   * A saved remote is rebuilt only if both preference keys are set and the category names a SessionStateType.
   * Otherwise nothing scrolls and the carousel stays hidden.
   */
  override fun restoreLastUsedRemote(cb: Runnable?) {
    super.restoreLastUsedRemote(cb)
    val lastRemoteName = com.bumptech.glide.d.p().getString("last_used_remote_name", null)
    val remoteItem = if (lastRemoteName != null) {
      val categoryName = com.bumptech.glide.d.p().getString("last_used_remote_category", null)
      // Case-sensitive match against enum constant names; an unknown name gives null and no remote
      // is rebuilt.
      val category = if (categoryName != null) SessionStateType.values().firstOrNull { it.name == categoryName } else null
      if (category != null) {
        val item = RemoteItem()
        item.name = lastRemoteName
        item.category = category
        item
      } else {
        null
      }
    } else {
      null
    }

    remoteItem?.name?.let { remoteName ->
      val adapter = remoteSelectAdapter
      if (adapter != null) {
        // If the adapter is null or holds no item with this name, nothing scrolls, but the list
        // still fades in below.
        val index = adapter.items.indexOfFirst { it.name == remoteName }
        if (index != -1) {
          // itemCount is at least 1 here because a match was found, so the modulo below cannot
          // divide by zero.
          val itemCount = adapter.items.size
          // The list scrolls endlessly, so positions are counted from the middle of the int range,
          // taken down to a whole number of rounds of the list
          var targetPosition = 1073741823 - 1073741823 % itemCount
          // Index 0 lands exactly on that position.
          if (index != 0) {
            // With 5 items, 1073741823 % 5 is 3, so the base is 1073741820 and index 2 gives
            // 1073741822, whose remainder by 5 is 2, the item's own index.
            targetPosition = if (index < itemCount) targetPosition + index else 1073741823 - (itemCount - index)
          }
          remotesRV?.scrollToPosition(targetPosition)
        }
      }
      ((binding as RemoteSelectScrBinding).included.listView as DiscreteScrollView).fadeIn()
    }
  }

  override fun setupLayout() {
    // The breadcrumb uses the same tag as getCrashUniqueIdentifier and is written before the base
    // layout runs.
    FirebaseCrashlytics.getInstance().log("brsdv: initial layout")
    super<BaseView>.setupLayout()
    val rootLayoutParams = (binding as RemoteSelectScrBinding).root.layoutParams
    // The panel is 70% of ScreenMetrics.screenHeight(), truncated toward zero. For example, 2000 gives a height of
    // 1400.
    rootLayoutParams.height = (com.bumptech.glide.ScreenMetrics.screenHeight() * 0.7).toInt()
    (binding as RemoteSelectScrBinding).root.layoutParams = rootLayoutParams
  }
}
