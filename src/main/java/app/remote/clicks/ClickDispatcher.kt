package app.remote.clicks

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.androidtv.AndroidTvDevice
import app.apps.AllAppsAdapter
import app.apps.AppsFragment
import app.ui.RecentAppsAdapter
import app.base.HostLookup
import app.bottomdialog.BottomDeviceDetailsDialogView
import app.cast.ImageEntry
import app.cast.VideoEntry
import app.cast.image.FileConversionFragment
import app.cast.screen.CastScreenFragment
import app.choices.BottomCustomChoiceListDialogView
import app.choices.ChoiceListAdapter
import ui.dialog.choice.ChoiceListView
import app.clients.ClientListAdapter
import app.config.ConfigSource
import app.config.RemoteConfigHolder
import app.config.RemoteConfigWrapper
import app.connection.ManualConnectionBundle
import app.databinding.DialogListBinding
import app.devicedetails.DetailEntry
import app.devicedetails.DeviceDetailsAdapter
import app.downloads.DownloadViewHolder
import app.downloads.DownloadsAdapter
import app.downloads.model.DownloadAction
import app.expandable.ItemGroup
import app.ext.noBounce
import app.ext.setBodyText
import app.ext.showAnimated
import app.floatinglist.FloatingListAdapter
import app.gallery.ImageGridAdapter
import app.guide.GuideCard
import app.infrared.InfraredInfoFragment
import app.instructions.InstructionalBundle
import app.instructions.PreviousActivity
import app.intent.EmailIntents
import app.json.JsonConverter
import app.languages.LanguageListStyle
import app.languages.LanguagesFragment
import app.languages.LanguagesHost
import app.listitems.SimpleListItem
import app.media.CastMediaFragment
import app.media.MediaAdapter
import app.media.MediaViewHolder
import app.options.OptionsAdapter
import app.options.OptionsClickForwarder
import app.remote.ui2.RemoteFragment
import app.remotebuttons.RemoteButtonsAdapter
import app.settings.SettingsFragment
import app.textfield.ClearTextIconDelegate
import app.textfield.DropdownIconDelegate
import app.textfield.PasswordToggleIconDelegate
import app.tooltip.Tooltip
import app.tooltip.TooltipBuilder
import app.tooltip.TooltipDismissForwarder
import app.tooltip.TooltipDismissListener
import app.topbar.TopBarListHelper
import app.topbar.TopBarListItem
import app.topbar.TopBarListPositioner
import app.topbar.TopBarListStyle
import app.topbar.TopBarMenu
import app.updates.FeatureUpdates
import com.bumptech.glide.Glide
import com.google.android.material.datepicker.q_2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.help.HelpSelectionActivity
import com.bravovik.remoteforandroidtv.help.objs.DBHelpItem
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforandroidtv.manualconnection.ManualConnectionActivity
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import com.bravovik.remoteforandroidtv.voicecommand.states.appmodule.VoiceCommandExplainerActivity
import java.util.zip.GZIPInputStream
import kotlin.math.roundToInt
import org.json.JSONArray

/**
 * One click listener shared by many screens. `kind` picks the branch, and `owner` must be the
 * exact type that branch casts to, or the click throws ClassCastException. Any kind not listed
 * here, negatives included, falls through to the report email branch, which needs `owner` to be a
 * Context.
 */
class ClickDispatcher(@JvmField val owner: Any, @JvmField val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val adapter = owner as HelpItemsAdapter
                val poz = v.tag as? Int ?: return
                // Tags that are not an Int, entries that are not a DBHelpItem, and a missing
                // callback all make the tap do nothing.
                val title = adapter.data.items[poz] as? DBHelpItem ?: return
                val callback = adapter.callback ?: return
                val activity = callback as HelpSelectionActivity
                val bundle = InstructionalBundle(
                    title.navigation_title,
                    title.youtube_video_id,
                    title.top_instructions,
                    title.bottom_instructions
                )
                // The connection flag is passed on from the intent that opened this screen,
                // defaulting to false.
                val isDeviceConnected = activity.intent.getBooleanExtra("is_device_connected", false)
                val intent = Intent(activity, InstructionsActivityNew::class.java)
                intent.putExtra("instructional_bundle", bundle)
                intent.putExtra("previous_activity", PreviousActivity.FROM_HELP_SELECTION)
                intent.putExtra("is_device_connected", isDeviceConnected)
                activity.startActivity(intent)
            }
            1 -> {
                val adapter = owner as FloatingListAdapter
                val type = v.tag as? String ?: return
                // the tag is "<index>_<action>"
                val deviceIndex = type.substring(0, type.indexOf("_")).toInt()
                val deviceActionType = type.substring(type.indexOf("_") + 1)
                val codeModel = adapter.items[deviceIndex]
                adapter.callback?.onDeviceActionClick(codeModel)
                adapter.binding?.rv?.noBounce()
            }
            2 -> {
                val context = owner as VoiceCommandExplainerActivity
                // get the app name
                var appName = "generic"
                var appVersionName = "unknown"
                try {
                    // Only NameNotFoundException falls back to the defaults. A null
                    // applicationInfo or versionName throws from `!!`.
                    val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    appName = pInfo.applicationInfo!!.loadLabel(context.packageManager).toString()
                    appVersionName = pInfo.versionName!!
                } catch (e: PackageManager.NameNotFoundException) {
                    // keep the defaults
                }
                val additionalEmailBody =
                    context.getString(R.string.additiona_info_voice_command_failed_emailbody)
                // The version is appended directly after the resource text, with no separator.
                val emailBody = additionalEmailBody + appVersionName
                val additionalEmailSubject = "$appName - Voice Command issue"
                EmailIntents.compose(
                    context,
                    arrayOf("support@mail.example"),
                    additionalEmailSubject,
                    emailBody
                )
            }
            3 -> {
                val fragment = owner as InfraredInfoFragment
                val uri =
                    Uri.parse("https://aliexpress.com/wholesale?&SearchText=phone+infrared+transmitter")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Without an app that can open the link, the exception is caught and printed
                // instead of crashing.
                try {
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    println(e)
                }
            }
            4 -> {
                owner as GuideCard
                println("Gotta navigate here to instructions activity!")
            }
            5 -> {
                val adapter = owner as AllAppsAdapter
                // The tag must be "<position>_<flag>". For example, "4_true" opens item 4, and the
                // string "true" is passed to openApp unchanged. A null tag throws through `!!`,
                // and a tag without "_" throws at tagSplit[1].
                val tagSplit: List<String> = v.tag!!.toString().split("_")
                val iteration = tagSplit[0].toInt()
                val isRecentApp = tagSplit[1]
                val resolveInfo = adapter.items[iteration]
                val host = (adapter.host ?: return) as AppsFragment
                val appCompPkg = App.activeDevice as? AndroidTvDevice
                val session = appCompPkg?.session ?: return
                val appsRv = session.channel
                // Recent apps are stored under a different preference key depending on whether the
                // session has a channel.
                val recentAppsKey = if (appsRv != null) {
                    // the device info has to be present for a connected channel
                    (appsRv.adapter as AndroidTvDevice).deviceInfo!!
                    "android_tv_agtv_apps"
                } else {
                    "abcd"
                }
                val recentAppsAdapter = host.recentAppsAdapter
                val appId = resolveInfo.id
                if (appId != null) {
                    val recentApps = recentAppsAdapter.items
                    // An app is recorded only when no recent entry has the same id, so repeated
                    // opens neither duplicate it nor move it. A new app goes to the front, and the
                    // whole list is rewritten as JSON under the chosen key. Apps with a null id
                    // are opened but never recorded.
                    val firstBucket = recentApps.firstOrNull { it.id == appId }

                    if (firstBucket == null) {
                        recentApps.add(0, resolveInfo)
                        recentAppsAdapter.notifyDataSetChanged()
                        val preferences = com.bumptech.glide.d.p()
                        val recentAppsJson = JsonConverter().toJson(recentApps)
                        preferences.sharedPreferences.edit().putString(recentAppsKey, recentAppsJson).apply()
                    }
                }
                host.openApp(resolveInfo, isRecentApp)
            }
            6 -> {
                val host = owner as AppsFragment
                // Taps during the panel animation are dropped. Otherwise the tap toggles search
                // open or closed.
                if (!host.isAnimating) {
                    if (host.searchOpen) host.hideSearch() else host.showSearch()
                }
            }
            7 -> {
                val adapter = owner as RecentAppsAdapter
                val tagSplit: List<String> = v.tag!!.toString().split("_")
                val iteration = tagSplit[0].toInt()
                val isAllApp = tagSplit[1]
                val resolveInfo = adapter.items[iteration]
                val host = (adapter.host ?: return) as AppsFragment
                host.openApp(resolveInfo, isAllApp)
            }
            8 -> (owner as FileConversionFragment).launchDocumentPicker()
            9 -> {
                val fragment = owner as CastMediaFragment
                val session = fragment.activeSession
                // Without a session, or with an ended one, the device selector opens. A live
                // session makes the tap do nothing.
                if (session == null) {
                    fragment.openDevicesSelector()
                } else {
                    if (session.isEnded()) {
                        fragment.openDevicesSelector()
                    }
                }
            }
            10 -> {
                val adapter = owner as MediaAdapter
                val pos = v.tag as? Int ?: return
                // Tapping the already selected item does nothing, so it is not cast a second time.
                if (pos != adapter.itemClicked) {
                    adapter.itemClicked = pos
                    val previousPos = adapter.previousItemClicked
                    val fragment = adapter.host
                    // The old row is redrawn only if its holder is attached.
                    // findViewHolderForAdapterPosition returns null for an off-screen row, and
                    // that row is skipped.
                    if (previousPos != null) {
                        val mediaRv = if (fragment != null) {
                            (fragment as CastMediaFragment).binding?.recyclerView as RecyclerView?
                        } else {
                            null
                        }
                        val checkMark =
                            mediaRv?.findViewHolderForAdapterPosition(previousPos) as? MediaViewHolder
                        if (checkMark != null) {
                            adapter.updateSelection(
                                checkMark.binding.selectedBorderView,
                                adapter.previousItemClicked!!
                            )
                        }
                    }
                    val checkMark = v.findViewById<View>(R.id.checkMark)!!
                    adapter.updateSelection(checkMark, pos)
                    // previousItemClicked is updated only after both rows are redrawn, because the
                    // first redraw uses the old value.
                    adapter.previousItemClicked = adapter.itemClicked
                    val clickedItem = adapter.items[pos]
                    // Only video and image entries are cast. Other item types only change the
                    // selection.
                    if ((clickedItem is VideoEntry || clickedItem is ImageEntry) && fragment != null) {
                        val context = v.context
                        (fragment as CastMediaFragment).castItem(context, clickedItem)
                    }
                }
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val onRemoteBtnClick = owner as (String) -> Unit
                // The tag's toString() is the command passed on, so a null tag becomes "null".
                onRemoteBtnClick(v.tag.toString())
            }
            12 -> {
                val adapter = owner as ImageGridAdapter
                if (adapter.scrolling) {
                    val currently_shown_items = v.tag as? Int ?: return
                    val item = adapter.data[currently_shown_items]
                    val imageBytes = adapter.byteCache[item.id]
                    if (imageBytes != null) {
                        adapter.fragment?.onImageClicked(item, imageBytes)
                    }
                }
            }
            13 -> {
                val activity = owner as SearchActivityNew
                val appModuleItems = ArrayList<Int>().apply {
                    add(R.string.write_my_code_or_app_title)
                    add(R.string.write_my_code_or_app_sub_title)
                    add(R.string.write_my_code_or_app_middle_title)
                    add(R.string.write_my_code_or_app_white_paper_text)
                }
                val alertDialog = ManualConnectionBundle(appModuleItems)
                val intent = Intent(
                    activity,
                    ManualConnectionActivity::class.java
                )
                intent.putExtra("manual_connection_bundle", alertDialog)
                activity.startActivity(intent)
            }

            14 -> (owner as q_2).l()

            15 -> (owner as CastScreenFragment).openDevicesSelector()
            16 -> {
                val fragment = owner as SettingsFragment
                // Back first closes an open dialog. Only with no dialog does it pop the back
                // stack. With no activity, nothing happens.
                val dialog = fragment.dialogHost.currentDialog()
                if (dialog != null) {
                    dialog.dismiss()
                } else {
                    fragment.activity?.supportFragmentManager?.popBackStack()
                }
            }
            17 -> {
                val adapter = owner as DownloadsAdapter
                val pos = v.tag as? Int ?: return
                if (!adapter.isClickable) return
                val callback = adapter.callback ?: return
                val rv = (callback.currentDialog()?.binding as DialogListBinding?)?.rv ?: return
                val holder = rv.findViewHolderForAdapterPosition(pos) as? DownloadViewHolder ?: return
                // isClickable works as a lock. It is cleared only after every early return above,
                // so those returns leave it untouched. The two action branches below restore it,
                // but this method does not restore it on the startDownload path.
                adapter.isClickable = false
                val item = adapter.items[pos]
                val downloadView = holder.downloadView
                val currAction = downloadView.currAction
                if (currAction != null) {
                    // A tap during a running download switches the row to cancel and queues its
                    // position in pendingCancels. A tap while already cancelling is ignored. A
                    // null or any other action starts the download.
                    if (currAction == DownloadAction.DOWNLOAD) {
                        downloadView.applyAction(DownloadAction.CANCEL_DOWNLOAD)
                        adapter.bindItem(downloadView, item)
                        adapter.pendingCancels.add(pos)
                        adapter.isClickable = true
                        return
                    }
                    if (currAction == DownloadAction.CANCEL_DOWNLOAD) {
                        adapter.isClickable = true
                        return
                    }
                }
                adapter.startDownload(pos, rv)
            }
            18 -> {
                val adapter = owner as OptionsAdapter
                val pos = v.tag as? Int ?: return
                val item = adapter.dataSet[pos]
                val callback = adapter.callback ?: return
                val host = (callback as OptionsClickForwarder).host

                val optionsSheet: BottomCustomChoiceListDialogView? = if (host != null) {
                    (host as SettingsFragment).binding?.container
                        ?.findViewWithTag("BottomCustomChoiceListDialogView")
                } else {
                    null
                }
                // The open sheet is found by its tag and closed immediately, before the choice is
                // forwarded. Without a host, neither step runs.
                optionsSheet?.dismiss(immediately = true)

                if (host != null) {
                    (host as SettingsFragment).onOptionSelected(item)
                }
            }
            19 -> {
                val delegate = owner as ClearTextIconDelegate
                val input = delegate.et_userInput
                if (input != null) {
                    // The generate button is refreshed after clearing, so it matches the now empty
                    // field.
                    input.text?.clear()
                    delegate.showHideGenerateButton()
                }
            }
            20 -> (owner as DropdownIconDelegate).onIconClicked()
            21 -> {
                val delegate = owner as PasswordToggleIconDelegate
                val input = delegate.input
                if (input != null) {
                    // Changing the transformation method resets the cursor, so the selection end
                    // is saved first and restored afterwards. A value of -1, meaning no selection,
                    // is not restored.
                    val cursorPosition = input.selectionEnd
                    if (input.transformationMethod is PasswordTransformationMethod) {
                        input.transformationMethod = null
                    } else {
                        input.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (cursorPosition >= 0) {
                        input.setSelection(cursorPosition)
                    }
                    delegate.updateButtonEye()
                }
            }
            22 -> {
                val adapter = owner as ClientListAdapter
                if (adapter.listener == null) return
                val item = adapter.items[v.tag as Int]!!
                // the item type the listener expects is not part of the build, so the cast always fails
                throw ClassCastException(item.javaClass.name)
            }
            23 -> {
                val topBarView = owner as TopBarView
                val pos = v.tag as? Int ?: return
                // The tag holds a menu id, and unknown ids are ignored.
                val menu = TopBarMenu.values().firstOrNull { it.id == pos } ?: return
                val helper = topBarView.listHelper
                val binding = topBarView.binding
                // Nothing opens while canShow is false. A non-null result from hideOpenList also
                // ends the click here, so a tap on an open menu only closes it.
                if (!helper.canShow || helper.hideOpenList(topBarView, binding) != null) return
                FirebaseCrashlytics.getInstance().log("TBFRVH: preparing to show floating rv...")
                val callback = topBarView.callback ?: return
                val rv = (callback as RemoteFragment).requireBinding().topBarRV
                // canShow is cleared before the list is built, so another tap on the menu cannot
                // start a second list.
                helper.canShow = false
                // The list's tag records which menu it was opened for.
                rv.tag = menu.id
                val adapter = FloatingListAdapter(TopBarListStyle, rv)
                rv.adapter = adapter
                rv.layoutManager = LinearLayoutManager(rv.context)
                adapter.callback = helper
                when (menu) {
                    TopBarMenu.FEATURES -> {
                        val onConstraintsSet = helper::onConstraintsSet
                        FirebaseCrashlytics.getInstance().log("TBFRVH: showing features floating rv")
                        val features = topBarView.features ?: return
                        for (feature in features) {
                            // The badge appears whenever the feature's update count differs from
                            // the count stored under "<name>_last_updates_count", which defaults
                            // to 0. For example, 3 updates with 2 seen shows the badge. Any
                            // difference counts, not only an increase.
                            val updatesKey = feature.name + "_last_updates_count"
                            val seenUpdatesCount = com.bumptech.glide.d.p().getInt(updatesKey, 0)
                            val hasNewUpdates = FeatureUpdates.listFor(feature).size != seenUpdatesCount
                            val titleRes = feature.titleRes
                            val title = topBarView.context.getString(titleRes)
                            adapter.addItem(
                                TopBarListItem(TopBarMenu.FEATURES, title, titleRes, null),
                                binding.selectedFeatureTV.text.toString() == title,
                                showBadge = hasNewUpdates
                            )
                        }
                        TopBarListHelper.rotateExpandArrow(binding.featuresExpandIV)
                        // The refresh and constraint pass are posted, so they run after the
                        // current layout pass and not inside this click.
                        binding.featuresContainer.post {
                            adapter.notifyDataSetChanged()
                            onConstraintsSet(rv)
                        }
                    }
                    TopBarMenu.CAPABILITIES -> {
                        val onConstraintsSet = helper::onConstraintsSet
                        FirebaseCrashlytics.getInstance().log("TBFRVH: showing capabilities floating rv...")
                        val capabilities = topBarView.capabilities
                        if (capabilities != null) {
                            for (capability in capabilities) {
                                val title = topBarView.context.getString(capability.titleRes)
                                // Icons are picked by capability ordinal. An ordinal above 5
                                // throws NoWhenBranchMatchedException, so each new capability
                                // needs its own entry here.
                                val iconRes = when (capability.ordinal) {
                                    0 -> 2131231759
                                    1 -> 2131231758
                                    2 -> 2131231760
                                    3 -> 2131231763
                                    4 -> 2131231711
                                    5 -> 2131231715
                                    else -> throw NoWhenBranchMatchedException()
                                }
                                adapter.addItem(
                                    TopBarListItem(TopBarMenu.CAPABILITIES, title, capability.key, iconRes),
                                    false,
                                    showBadge = false
                                )
                            }
                        }
                        // onConstraintsSet runs once right away and again when the posted
                        // positioner runs after layout.
                        rv.post(TopBarListPositioner(binding, rv, helper, onConstraintsSet))
                        TopBarListHelper.setListShown(binding, true, true)
                        onConstraintsSet(rv)
                    }
                    else -> return
                }
            }
            24 -> (owner as BottomDeviceDetailsDialogView).dismiss(immediately = true)
            25 -> {
                val adapter = owner as DeviceDetailsAdapter

                // Matching goes through itemId(). With a null parentId, any group that is not a
                // DetailEntry also matches, because the safe cast yields null.
                fun findParentById(parentId: String?): ItemGroup? {
                    return adapter.expandableList.groups.find {
                        (it as? DetailEntry)?.itemId() == parentId
                    } as ItemGroup?
                }

                fun findClickedItemInParent(
                    parent: ItemGroup?,
                    itemId: String?
                ): DetailEntry? {
                    return parent?.items?.find {
                        (it as? DetailEntry)?.itemId() == itemId
                    } as? DetailEntry
                }

                val p = adapter.parseTag(v)
                if (p == null) {
                    println("Tag is missing or malformed.")
                    return
                }
                val parentId = p.first
                val itemId = p.second
                val parent = findParentById(parentId)
                val clickedItem = findClickedItemInParent(parent, itemId)
                if (clickedItem == null) {
                    println("Item not found. Group ID: $parentId, Item ID: $itemId")
                    return
                }
                val detailsCallback = adapter.callback ?: return
                val atd = (detailsCallback as BottomDeviceDetailsDialogView).detailsTooltips
                // only label rows show a tooltip
                if (clickedItem.type().ordinal != 1) return

                val context = v.context
                val toolTipText: String? =
                    clickedItem.itemTitle?.let {
                        when (it) {
                            "bt" -> "The Bluetooth MAC address of the device, used for pairing and identifying the device in Bluetooth connections."
                            else -> null
                        }
                    } ?: clickedItem.itemTitle?.let {

                        // The resource name is built from the title. For example, "MAC Address:"
                        // becomes "device_detail_mac_address_". The text for "bt" is fixed and
                        // checked first. A title with no matching string resource gets no tooltip.
                        val stringResName = "device_detail_" +
                                it
                                    .lowercase()
                                    .replace(" ", "_")
                                    .replace(":", "_")
                        val rm: Resources = context.resources
                        // Find the string resource
                        val resId = rm.getIdentifier(
                            stringResName,
                            "string",
                            context.packageName
                        )
                        if (resId == 0) {
                            // the resource is missing, ask for it to be added
                            println("TODO: Add $stringResName to device information string resource!")
                        }
                        resId.takeIf { it != 0 }
                            ?.let { context.getString(it) }
                    }
                if (toolTipText == null) return

                // The tooltip is built once and cached on atd. Its dismiss listener clears
                // clickedDevActionItem, so the next tap on the same row opens it again. Without an
                // optionalContext nothing is cached, and the build is retried on the next click.
                if (atd.midAppsAlertDialog == null) {
                    val dialogView = atd.dialogView
                    val optionalContext = if (dialogView != null) {
                        (dialogView as BottomDeviceDetailsDialogView).optionalContext
                    } else {
                        null
                    }
                    val balloon: Tooltip?
                    if (optionalContext != null) {
                        val activity = optionalContext as? AppCompatActivity
                        val metrics = Resources.getSystem().displayMetrics
                        val builder = TooltipBuilder(optionalContext)
                        builder.paddingLeft =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics).roundToInt()
                        val marginDp = -3f
                        builder.marginLeft =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, metrics).roundToInt()
                        builder.marginRight =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, metrics).roundToInt()
                        builder.paddingRight =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, metrics).roundToInt()
                        builder.isVisibleOverlay = false
                        builder.backgroundColor = ContextCompat.getColor(optionalContext, 2131099844)
                        builder.wrapWidth()
                        builder.wrapHeight()
                        builder.setArrowSize(12)
                        builder.cornerRadius =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, metrics)
                        builder.isArrowVisible = true
                        builder.textColor = ContextCompat.getColor(optionalContext, 2131099823)
                        builder.textBackgroundColor = ContextCompat.getColor(optionalContext, 2131099824)
                        builder.arrowOrientation = 3
                        builder.arrowPosition = 2.5f
                        builder.textSize = 13.0f
                        val font = ResourcesCompat.getFont(optionalContext, 2131296259)!!
                        builder.typeface = font
                        builder.dismissOnClick = true
                        builder.dismissOnOutsideTouch = true
                        builder.width = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (100.0f * Resources.getSystem().displayMetrics.density).toInt().toFloat(),
                            Resources.getSystem().displayMetrics
                        ).roundToInt()
                        builder.lifecycleOwner = activity
                        balloon = Tooltip(optionalContext, builder)
                        val autoDismisser = TooltipDismissListener { atd.clickedDevActionItem = null }
                        balloon.bodyWindow.setOnDismissListener(TooltipDismissForwarder(balloon, autoDismisser))
                    } else {
                        balloon = null
                    }
                    atd.midAppsAlertDialog = balloon
                }
                val tooltip = atd.midAppsAlertDialog ?: return
                tooltip.setBodyText(toolTipText)

                // Get the location of the view on the screen
                v.getLocationOnScreen(IntArray(2))

                // This centres the tooltip over the view. A 300 px view with 200 px of content
                // gives an offset of 300/2 - 200/2 = 50. A content width of 0 gives offset 0.
                val offsetX = if (tooltip.getContentWidth() == 0) {
                    0
                } else {
                    v.width / 2 - tooltip.getContentWidth() / 2
                }

                // A second tap on the row whose tooltip is showing closes it instead of showing it
                // again.
                if (atd.clickedDevActionItem == clickedItem && tooltip.isShowing) {
                    tooltip.dismiss()
                    return
                }
                // Show the tooltip
                tooltip.show(offsetX, v, 20)
                // let the arrow draw outside of every parent
                var parentView: View = tooltip.binding.balloonArrow
                while (parentView.parent is ViewGroup) {
                    val viewGroup = parentView.parent as ViewGroup
                    parentView = viewGroup
                    viewGroup.clipChildren = false
                    viewGroup.clipToPadding = false
                    parentView.clipToOutline = false
                }
                // This is recorded only after show(), so the toggle check above can match the next
                // tap on the same row.
                atd.clickedDevActionItem = clickedItem
            }

            26 -> showFloatingRecycleView(v)

            27 -> {
                val adapter = owner as RemoteButtonsAdapter
                // The tag must be an Int position, or the cast throws.
                val pos = v.tag as Int
                val item = adapter.items[pos]
                adapter.callback?.invoke(item, pos)
            }

            28 -> {
                val adapter = owner as ChoiceListAdapter
                val re = adapter.items[v.tag as Int]
                val fragment = adapter.fragment
                if (fragment != null) {
                    val choiceView = fragment as ChoiceListView
                    choiceView.callback?.invoke(choiceView, re)
                    // afterChoice is delayed by 100 ms, so it runs after the callback has
                    // returned.
                    choiceView.postDelayed({ choiceView.afterChoice() }, 100L)
                }
            }

            else -> {
                val context = owner as Context
                var appName = "generic"
                var appVersionName = "unknown"
                try {
                    appName = context.applicationInfo.loadLabel(context.packageManager).toString()
                    appVersionName =
                        context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
                } catch (e: PackageManager.NameNotFoundException) {
                    // keep the defaults
                }
                // For example, this gives a subject like "Remote Android (2.0) -
                // Suggestion/Report/Appeal" with an empty body.
                val additionalEmailSubject = "$appName Android ($appVersionName) - Suggestion/Report/Appeal"
                EmailIntents.compose(
                    context,
                    arrayOf("support@mail.example"),
                    additionalEmailSubject,
                    ""
                )
            }
        }
    }

    private fun showFloatingRecycleView(v: View) {
        val fragment = owner as LanguagesFragment
        val binding = fragment.binding ?: return
        val manager = fragment.manager
        // There is nothing to do without a binding, while showing is blocked, or when the list is
        // already open. canShowList is cleared before building, so repeated taps cannot stack
        // lists.
        if (!manager.canShowList || manager.isListShown(binding)) return
        manager.canShowList = false

        val rv = binding.languagesRV
        val adapter = FloatingListAdapter(LanguageListStyle, rv).also { rv.adapter = it }
        rv.layoutManager = LinearLayoutManager(rv.context)
        adapter.callback = manager

        val currentLangTV = binding.selectedTVTV
        val ctx = currentLangTV.context

        // The config holder is created on first use and reused after that.
        if (RemoteConfigHolder.instance == null) {
            val configWrapper = RemoteConfigWrapper()
            configWrapper.config = RemoteConfigWrapper.obtainConfig()
            RemoteConfigHolder.instance = configWrapper
            RemoteConfigWrapper.obtainConfig()
        }
        val configWrapper = RemoteConfigHolder.instance!!
        val rawLangList = (configWrapper.config as ConfigSource).valueOf("languages_names_list").asText()

        // The config value is an asset file name. The file is a gzip-compressed JSON array of
        // language names. An empty value leaves the list without languages, but the list is still
        // shown.
        if (rawLangList != "") {
            fun loadSortedList(ctx: Context, assetFileName: String): List<String> {
                val inputStream = ctx.assets.open(assetFileName)
                val gzipStream = GZIPInputStream(inputStream)
                val reader = gzipStream.bufferedReader()
                val jsonString = reader.use { it.readText() }

                val jsonArray = JSONArray(jsonString)
                return (0 until jsonArray.length())
                    .map { jsonArray.getString(it) }
                    .sorted() // natural ordering
            }

            val sortedNames = loadSortedList(ctx, rawLangList)
            sortedNames.forEach { langName ->
                adapter.addItem(
                    SimpleListItem(langName, langName),
                    currentLangTV.text == langName
                )
            }

            // now add the "Original" if needed
            var baseLang = ctx.getString(R.string.original_title_2)
            // The "Original" entry is offered when the preference "original_<title>" holds a
            // non-empty value. The first title is checked, then the alternate one.
            var isOriginalLangAvailable = com.bumptech.glide.d.p()
                .getString("original_$baseLang", "")!! != ""
            if (!isOriginalLangAvailable) {
                baseLang = ctx.getString(R.string.original_title)
                isOriginalLangAvailable = com.bumptech.glide.d.p()
                    .getString("original_$baseLang", "")!! != ""
            }
            if (isOriginalLangAvailable) {
                val originalLabel = ctx.getString(2131886121)
                // Index 0 puts this entry above the sorted names.
                adapter.addItem(
                    SimpleListItem(originalLabel, originalLabel),
                    currentLangTV.text == originalLabel,
                    0
                )
            }
        }

        FirebaseCrashlytics.getInstance().log("etvfl: show floating rv")

        val host = manager.host as LanguagesHost?
        if (host != null) {
            val hostFragment = host as LanguagesFragment
            val hostBinding = hostFragment.binding
            if (hostBinding != null) {
                LanguagesFragment.rotateArrow(hostBinding.expandListIV)
                val hostContext = hostFragment.context
                if (hostContext != null) {
                    val resources = hostFragment.resources
                    var uiMode = com.bumptech.glide.d.p().getInt("current_ui_mode", -1)
                    // -1 means no stored mode, so the system night flag decides. An undefined flag
                    // counts as light.
                    if (uiMode == -1) {
                        // 1 = light, 2 = dark
                        uiMode = when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                            Configuration.UI_MODE_NIGHT_NO -> 1
                            Configuration.UI_MODE_NIGHT_YES -> 2
                            else -> 1
                        }
                    }
                    val arrow = if (uiMode == 2) 2131231264 else 2131231263
                    Glide.with(hostContext).load(arrow).into(hostBinding.listArrowIV)
                }
            }
        }

        val remoteHostOwner = manager.host as LanguagesHost?
        if (remoteHostOwner != null) {
            val remoteHost = HostLookup.findRemoteHost(remoteHostOwner as LanguagesFragment)
            if (remoteHost != null) {
                (remoteHost as RemoteFragment).contentView?.measuredHeight
            }
        }
        // The adapter is notified once, after all items are added and before the show animation.
        // onListShown runs only when that animation finishes.
        adapter.notifyDataSetChanged()

        rv.showAnimated {
            manager.onListShown(binding)
        }
    }
}
