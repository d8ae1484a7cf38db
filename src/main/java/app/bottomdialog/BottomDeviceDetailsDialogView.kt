/*
 * A bottom-sheet view that shows one device's details: a components list is set up in setUpViews,
 * and an actions list is filled later by addComponentsCoroutine. It listens for search,
 * connection, drag and touch events. Device events are matched to connectedDevice by IP and
 * forwarded to controller. All coroutine work is launched on the scope of the DialogCallback, so
 * nothing is launched until setCallback has supplied one. Dismissal starts showDialogCoroutine and
 * animates the view out at the same time; release stops the search and controller and cancels
 * subscriptions.
 */
package app.bottomdialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.components.ComponentsAdapter
import app.components.ConnectionListener
import app.core.TouchAction
import app.databinding.DeviceDetailsBinding
import app.deviceviews.AdapterCallback
import app.deviceviews.DismissListener
import app.deviceviews.ItemListener
import popup.BaseView as DialogViewBase
import app.discovery.DeviceInfo
import app.dismissal.dismissView
import app.lambda.dispatch.SwitchLambda
import app.messages.MessageCallback
import app.options.OptionsAdapter
import app.options.ViewTouchListener
import app.remote.clicks.ClickDispatcher
import app.search.SearchReporter
import app.search.SearchTask
import app.sync.SyncWorker
import app.tasks.MultiPurposeWorker
import app.touch.TouchHandler
import app.viewutils.animateIn
import app.viewutils.animateOut
import app.viewutils.applyConstraints
import app.viewutils.centerHorizontally
import app.viewutils.connectToParent
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.addtomodulesssss.disableScrolling
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.DragHandleView
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BottomDeviceDetailsDialogView(context: Context) : DialogViewBase(context), MessageCallback,
    ConnectionListener, SearchReporter,
    ItemListener, DismissListener, ViewTouchListener {

    companion object {
        const val VERSION: Int = 0
    }

    /**
     * Shared with the extension coroutines, which call emitService, processServices, obtainChannel
     * and processItems on it; release stops it.
     */
    val controller = MultiPurposeWorker(this, 24)
    /**
     * Null until addComponentsCoroutine first runs, which then creates the adapter and stores it
     * here.
     */
    var actionsAdapter: OptionsAdapter? = null
    private var componentsAdapter : ComponentsAdapter? = null
    /**
     * Its primary is set to this view in init; release cancels its handle if one exists.
     */
    private val subscriptions = SyncWorker(22)
    private var dismissing = false
    /**
     * Passed to SearchTask as the cycle count when showDialogCoroutine starts a search or resets a
     * running one.
     */
    private var searchCycles = 2
    /**
     * Compared by ip against incoming DeviceInfo; while it is null, no update is sent to
     * controller.
     */
    var connectedDevice: ContactableDevice? = null
    /**
     * showDialogCoroutine hands this to controller.processItems once and then sets it back to
     * null.
     */
    var pendingDevices : MutableList<Any>? = null
    /**
     * Returned by getDismissDuration and used as the animateOut duration in dismissWithAction.
     */
    private var dismissDuration = 300L
    /**
     * Supplies the coroutine scope; while it is null, the launches in this class and in
     * showDialogCoroutine are skipped.
     */
    private var callback : DialogCallback? = null
    /**
     * 93% of the screen height, truncated: a 2000 px screen gives 1860. It is the expanded height
     * in the drag bank and the distance passed to animateOut.
     */
    private val normalHeight : Int = (com.bumptech.glide.ScreenMetrics.screenHeight()*0.93).toInt()

    private val dragPercentageLimiter = TouchHandler(TouchAction(this, 14))
    /**
     * Set on the toolbar in setUpViews.
     */
    private val touchListener = TouchHandler(SwitchLambda(12, this, context))

    init {
        subscriptions.primary = this
    }

    /**
     * Stops the search, stops the controller, detaches this view from SearchTask and cancels any
     * subscription job, all before the base class releases.
     */
    override fun release(event: androidx.media3.common.util.PostedTask) {
        val worker = controller
        SearchTask.instance.stop(false)
        worker.stop()
        worker.stop()
        SearchTask.instance.listener = null
        subscriptions.handle?.cancel()
        super.release(event)
    }

    override fun attachToParent() {
        // Only a ConstraintLayout parent is handled; with any other parent, no constraints are
        // applied.
        val layout = parent as? ConstraintLayout ?: return
        // Pins this view's bottom to the parent's bottom with no margin and centers it, so it sits
        // as a bottom sheet.
        connectToParent(this, ConstraintSet.BOTTOM, layout, ConstraintSet.BOTTOM, 0)
        centerHorizontally(this)
        applyConstraints(this)
    }

    override fun onDeviceEvent(deviceData: DeviceInfo) { updateIfSameDevice(deviceData) }

    override fun setUpViews() {
        tag = "BottomDeviceDetailsDialogView"
        (binding as DeviceDetailsBinding).run {
            // The drag handle reports to this view. Its bank maps drag-end percentages to heights:
            // 0–55 maps to 0 and 55–100 maps to normalHeight, so a drag ending at 70% gets the
            // full height.
            dragHandle.setCallback(this@BottomDeviceDetailsDialogView)
            toolbar.setOnTouchListener(touchListener)
            closeButton.setOnClickListener(ClickDispatcher(this@BottomDeviceDetailsDialogView, 24))

            // set up the percentage bank
            dragHandle.setDragEndPercentageBank(mapOf(
                (0..55) to 0,
                (55..100) to normalHeight,
            ))

            // set up the rv
            val a = deviceComponentsRv
            a.layoutManager = LinearLayoutManager(context)
            val ac = ComponentsAdapter(this@BottomDeviceDetailsDialogView)
            a.adapter = ac
            // False lets the RecyclerView re-measure itself when the components change.
            a.setHasFixedSize(false)
            // This replaces the LinearLayoutManager set above; the list keeps the disableScrolling
            // manager because it is assigned last.
            a.layoutManager = a.context.disableScrolling()
            // Kept for getComponentsAdapter.
            componentsAdapter = ac
        }
    }

    override fun close() {
        dismissView(false)
    }

    fun updateIfSameDevice(deviceData: DeviceInfo) {
        // Matches by IP only; even on a match, nothing is sent unless a callback scope exists.
        if (connectedDevice?.ip == deviceData.ip) {
            // Runs on IO because sendDeviceUpdateCoroutine suspends on the controller.
            callback?.getScope()?.launch(Dispatchers.IO) {
                sendDeviceUpdateCoroutine(deviceData)
            }
        }
    }

    /**
     * expands the view
     */
    override fun expand() {
        animateIn(this)
    }

    override fun onSavedDeviceChanged(
        deviceData: DeviceInfo, savedDevice: SavedContactableDevice, isNewAttempt: Boolean,
    ) {
        // The event is forwarded first. The view is refreshed only when the saved device has the
        // connected device's id but a different IP, for example the same id at a new address.
        updateIfSameDevice(deviceData)
        connectedDevice.let { d ->
            if (d != null && d is SavedContactableDevice) {
                if (savedDevice.id == d.id && connectedDevice?.ip != deviceData.ip) {
                    // Launched on Main, unlike the IO launches that feed the controller.
                    callback?.getScope()?.launch(Dispatchers.Main) {
                        updateContactableDeviceView(savedDevice)
                    }
                }
            }
        }
    }

    override fun onClosed() {

    }

    override fun onLoopEnded(loopId: Int) {
        println("Loop ended: $loopId")
    }

    // Actions
    override fun dismissWithAction(runnable: Runnable) {
        // The launch is not awaited, so showDialogCoroutine runs alongside the exit animation that
        // follows.
        callback?.getScope()?.launch(Dispatchers.IO) {
            showDialogCoroutine()
        }
        // CompletionRunnable runs the wrapped action the same way for every mode.
        val a = CompletionRunnable(runnable, 0)
        // Animates the view out over normalHeight for getDismissDuration(), passing it the wrapped
        // action.
        animateOut(normalHeight, getDismissDuration(), this@BottomDeviceDetailsDialogView, a)
    }

    // Getters
    fun getAdapterCallback(): AdapterCallback? {
        return null
    }

    override fun getOptionalContext(): Context? {
        return context
    }

    fun getCallback(): DialogCallback? {
        return callback
    }

    fun getNormalHeight(): Int {
        return normalHeight
    }

    override fun getCrashUniqueIdentifier() =
    "bdidv"

    override fun getDismissDuration(): Long {
        return dismissDuration
    }

    override fun getDraggableParent(): ConstraintLayout? {
        // The view itself serves as the draggable parent.
        return this
    }

    /**
     * Null while no callback is set.
     */
    override fun getScope(): CoroutineScope? = callback?.getScope()


    override fun getComponentsAdapter(): ComponentsAdapter? {
        return componentsAdapter
    }

    fun getSearchCycles(): Int {
        return searchCycles
    }

    // Setters
    fun setCallback(callback: DialogCallback?) {
        this.callback = callback
    }

    fun setAdapterCallback(adapterCallback: AdapterCallback?) {
    }

    override fun setDismissDuration(dismissDuration: Long) {
        this.dismissDuration = dismissDuration
    }

    fun setSearchCycles(searchCycles: Int) {
        this.searchCycles = searchCycles
    }

    // Binding
    override fun inflateBinding(): ViewBinding {
        // View.inflate with a non-null root attaches the layout and returns that root, which is
        // this view. It is a ConstraintLayout, as getDraggableParent shows, so the later cast
        // holds.
        val root = View.inflate(context, R.layout.device_details, this)
        val id_closeButton = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.closeButton)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.closeButton))
        val id_componentsTitleTxt = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.componentsTitleTxt)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.componentsTitleTxt))
        val id_deviceActionsRv = ViewBindings.findChildViewById<RecyclerView>(root, R.id.deviceActionsRv)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.deviceActionsRv))
        val id_dragArea = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.dragArea)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.dragArea))
        val id_deviceComponentsRv = ViewBindings.findChildViewById<RecyclerView>(root, R.id.deviceComponentsRv)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.deviceComponentsRv))
        val id_actionsTitleTxt = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.actionsTitleTxt)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.actionsTitleTxt))
        val id_deviceNameTxt = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.deviceNameTxt)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.deviceNameTxt))
        val id_dragHandle = ViewBindings.findChildViewById<DragHandleView>(root, R.id.dragHandle)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.dragHandle))
        // roundView, deviceInfoCl and warningTxt are only checked to exist; they are not passed to
        // the binding.
        ViewBindings.findChildViewById<RoundView>(root, R.id.roundView)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.roundView))
        val id_toolbar = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.toolbar)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.toolbar))
        ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.deviceInfoCl)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.deviceInfoCl))
        ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.warningTxt)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.warningTxt))
        return DeviceDetailsBinding(
            root as ConstraintLayout,
            id_closeButton,
            id_componentsTitleTxt,
            id_deviceActionsRv,
            id_dragArea,
            id_deviceComponentsRv,
            id_actionsTitleTxt,
            id_deviceNameTxt,
            id_dragHandle,
            id_toolbar,
        )
    }
}
