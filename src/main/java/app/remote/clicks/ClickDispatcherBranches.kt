// The branches of ClickDispatcher.onClick that no caller constructs (1-3, 6, 7, 12, 16, 17, 19,
// 21, 22, 25, 27; 8, 14, 15, 20 and 26 with showFloatingRecycleView below), that are built only by
// a caller whose owner type fits no branch (4: InstructionalFragment, 26: the External TV tab), or
// whose only callers are out of the build (18: the options list and 24: the device details sheet,
// both built only by that sheet; 28: the choice list; else, the report e-mail: the choice sheet's
// kind 29). They need classes that no job uses. This file stays out of the build (README).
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
import app.intent.DialogsAndIntents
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

// when (kind) {
            18 -> {
                // Branch 18: the row's tag holds its index in dataSet. A non-Int tag, or an
                // adapter with no callback, ends the click before anything is dismissed.
                val adapter = owner as OptionsAdapter
                val pos = v.tag as? Int ?: return
                val item = adapter.dataSet[pos]
                val callback = adapter.callback ?: return
                // The callback must be an OptionsClickForwarder, or the cast throws.
                val host = (callback as OptionsClickForwarder).host

                // The host must be a SettingsFragment. The sheet is found by its string tag inside
                // the binding's container, and a missing binding or container gives null.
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
            /**
             * Branch 24 closes the device details sheet with the same immediate dismiss that
             * branch 18 uses on the options sheet.
             */
            24 -> (owner as BottomDeviceDetailsDialogView).dismiss(immediately = true)



            28 -> {
                // Branch 28: the tag must be an Int index into items; a missing or non-Int tag
                // throws.
                val adapter = owner as ChoiceListAdapter
                val re = adapter.items[v.tag as Int]
                // With no fragment the choice is dropped, and neither the callback nor afterChoice
                // runs.
                val fragment = adapter.fragment
                if (fragment != null) {
                    val choiceView = fragment as ChoiceListView
                    // The callback receives the list view itself and the chosen entry. A null
                    // callback is skipped, but afterChoice is still scheduled.
                    choiceView.callback?.invoke(choiceView, re)
                    // afterChoice is delayed by 100 ms, so it runs after the callback has
                    // returned.
                    choiceView.postDelayed({ choiceView.afterChoice() }, 100L)
                }
            }

            else -> {
                // The report branch needs owner to be a Context, or the cast throws.
                val context = owner as Context
                // Only a NameNotFoundException keeps these fallbacks. The label is loaded before
                // the package lookup, so a failed lookup keeps the real label with "unknown" as
                // the version.
                var appName = "generic"
                var appVersionName = "unknown"
                try {
                    appName = context.applicationInfo.loadLabel(context.packageManager).toString()
                    // A package with no version name throws NullPointerException at !!, and the
                    // catch below does not handle it.
                    appVersionName =
                        context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
                } catch (e: PackageManager.NameNotFoundException) {
                    // keep the defaults
                }
                // For example, this gives a subject like "Remote Android (2.0) -
                // Suggestion/Report/Appeal" with an empty body.
                val additionalEmailSubject = "$appName Android ($appVersionName) - Suggestion/Report/Appeal"
                DialogsAndIntents.compose(
                    context,
                    arrayOf("support@mail.example"),
                    additionalEmailSubject,
                    ""
                )
            }
            1 -> {
                // Branch 1: the tag is split at the first underscore, so "3_remove" gives index 3
                // and action "remove". A tag with no underscore makes indexOf return -1, and
                // substring then throws.
                val adapter = owner as FloatingListAdapter
                val type = v.tag as? String ?: return
                // the tag is "<index>_<action>"
                val deviceIndex = type.substring(0, type.indexOf("_")).toInt()
                val deviceActionType = type.substring(type.indexOf("_") + 1)
                val codeModel = adapter.items[deviceIndex]
                // A null callback skips the action, but noBounce still runs. It is skipped only
                // when binding or rv is null.
                adapter.callback?.onDeviceActionClick(codeModel)
                adapter.binding?.rv?.noBounce()
            }
            2 -> {
                // Branch 2 needs a VoiceCommandExplainerActivity owner and prepares a
                // voice-command report whose body ends with the version.
                val context = owner as VoiceCommandExplainerActivity
                // get the app name
                var appName = "generic"
                var appVersionName = "unknown"
                // Here the package lookup comes first, so a NameNotFoundException keeps both
                // defaults.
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
                // With the fallback name the subject reads "generic - Voice Command issue".
                val additionalEmailSubject = "$appName - Voice Command issue"
                DialogsAndIntents.compose(
                    context,
                    arrayOf("support@mail.example"),
                    additionalEmailSubject,
                    emailBody
                )
            }
            3 -> {
                // Branch 3 opens a fixed web address with ACTION_VIEW from the
                // InfraredInfoFragment.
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
                // Branch 4 only checks the owner type: a non-GuideCard owner throws, and otherwise
                // the branch just prints a line.
                owner as GuideCard
                println("Gotta navigate here to instructions activity!")
            }
            6 -> {
                // Branch 6 needs an AppsFragment owner, and reads its animation and search flags
                // at the moment of the tap.
                val host = owner as AppsFragment
                // Taps during the panel animation are dropped. Otherwise the tap toggles search
                // open or closed.
                if (!host.isAnimating) {
                    if (host.searchOpen) host.hideSearch() else host.showSearch()
                }
            }
            7 -> {
                val adapter = owner as RecentAppsAdapter
                // Branch 7: the tag's text is split on underscores, so "4_true" gives index 4 and
                // the string "true", which is passed on unconverted. A null tag throws at !!, and
                // a tag with only one part throws IndexOutOfBoundsException.
                val tagSplit: List<String> = v.tag!!.toString().split("_")
                val iteration = tagSplit[0].toInt()
                val isAllApp = tagSplit[1]
                val resolveInfo = adapter.items[iteration]
                // With no host the app is not opened; a host that is not an AppsFragment throws.
                val host = (adapter.host ?: return) as AppsFragment
                host.openApp(resolveInfo, isAllApp)
            }
            12 -> {
                val adapter = owner as ImageGridAdapter
                // Branch 12 acts only while the adapter's scrolling flag is set.
                if (adapter.scrolling) {
                    // The tag is an Int index into data; a non-Int tag ends the click.
                    val currently_shown_items = v.tag as? Int ?: return
                    val item = adapter.data[currently_shown_items]
                    // Only images whose bytes are already in byteCache under the item's id are
                    // passed on; a tap before they are cached does nothing.
                    val imageBytes = adapter.byteCache[item.id]
                    if (imageBytes != null) {
                        adapter.fragment?.onImageClicked(item, imageBytes)
                    }
                }
            }
            16 -> {
                // Branch 16 needs a SettingsFragment owner.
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
                // Branch 17 toggles a download row. The row's holder is found by position in the
                // dialog's list, so a row that is not laid out gives no holder and the tap is
                // ignored.
                val adapter = owner as DownloadsAdapter
                val pos = v.tag as? Int ?: return
                if (!adapter.isClickable) return
                val callback = adapter.callback ?: return
                // The callback's current dialog must be bound with a DialogListBinding. No dialog
                // gives null and ends the click.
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
            19 -> {
                // Branch 19 clears the delegate's text field; with no field it does nothing.
                val delegate = owner as ClearTextIconDelegate
                val input = delegate.et_userInput
                if (input != null) {
                    // The generate button is refreshed after clearing, so it matches the now empty
                    // field.
                    input.text?.clear()
                    delegate.showHideGenerateButton()
                }
            }
            21 -> {
                val delegate = owner as PasswordToggleIconDelegate
                val input = delegate.input
                if (input != null) {
                    // Changing the transformation method resets the cursor, so the selection end
                    // is saved first and restored afterwards. A value of -1, meaning no selection,
                    // is not restored.
                    val cursorPosition = input.selectionEnd
                    // A field that is masked now becomes plain text. Any other state, including a
                    // different transformation, becomes masked.
                    if (input.transformationMethod is PasswordTransformationMethod) {
                        input.transformationMethod = null
                    } else {
                        input.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (cursorPosition >= 0) {
                        input.setSelection(cursorPosition)
                    }
                    // The eye icon is updated after the switch, so it shows the new state.
                    delegate.updateButtonEye()
                }
            }
            22 -> {
                // Branch 22 returns before reading the item when there is no listener. Otherwise
                // the tag must be an Int index to a non-null item, or the line below throws first.
                val adapter = owner as ClientListAdapter
                if (adapter.listener == null) return
                val item = adapter.items[v.tag as Int]!!
                // the item type the listener expects is not part of the build, so the cast always fails
                throw ClassCastException(item.javaClass.name)
            }
            25 -> {
                // Branch 25 shows a tooltip for a label row of the device details list.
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
                    // A null parent gives null at once. With a null itemId, an item that is not a
                    // DetailEntry matches, and the final cast turns it into null.
                    return parent?.items?.find {
                        (it as? DetailEntry)?.itemId() == itemId
                    } as? DetailEntry
                }

                // The tag yields a pair: the group id first, then the item id.
                val p = adapter.parseTag(v)
                if (p == null) {
                    println("Tag is missing or malformed.")
                    return
                }
                val parentId = p.first
                val itemId = p.second
                val parent = findParentById(parentId)
                // A null parent passes through as a null item, so a missing group and a missing
                // item both end at the check below.
                val clickedItem = findClickedItemInParent(parent, itemId)
                if (clickedItem == null) {
                    println("Item not found. Group ID: $parentId, Item ID: $itemId")
                    return
                }
                // The callback must be the details sheet. Its detailsTooltips holder keeps the
                // cached tooltip and the row that opened it.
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
                        // The identifier lookup searches this app's package for a string resource
                        // by name.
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
                        // takeIf turns a 0 id into null, so getString is never called with it.
                        resId.takeIf { it != 0 }
                            ?.let { context.getString(it) }
                    }
                // No text means no tooltip is built or shown.
                if (toolTipText == null) return

                // The tooltip is built once and cached on atd. Its dismiss listener clears
                // clickedDevActionItem, so the next tap on the same row opens it again. Without an
                // optionalContext nothing is cached, and the build is retried on the next click.
                if (atd.midAppsAlertDialog == null) {
                    // The tooltip needs the sheet's optionalContext; when dialogView is set, it
                    // must be the details sheet.
                    val dialogView = atd.dialogView
                    val optionalContext = if (dialogView != null) {
                        (dialogView as BottomDeviceDetailsDialogView).optionalContext
                    } else {
                        null
                    }
                    val balloon: Tooltip?
                    if (optionalContext != null) {
                        // A context that is not an AppCompatActivity leaves the lifecycle owner
                        // null.
                        val activity = optionalContext as? AppCompatActivity
                        val metrics = Resources.getSystem().displayMetrics
                        val builder = TooltipBuilder(optionalContext)
                        // Sizes are given in dp and rounded to whole pixels with the system
                        // display metrics. At density 2, 10 dp gives 20 px and -3 dp gives -6 px.
                        builder.paddingLeft =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics).roundToInt()
                        // One margin value is used for both sides.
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
                        // A font that cannot be loaded turns into NullPointerException at !!.
                        val font = ResourcesCompat.getFont(optionalContext, 2131296259)!!
                        builder.typeface = font
                        builder.dismissOnClick = true
                        builder.dismissOnOutsideTouch = true
                        // The density is applied twice: 100 times the density is taken as a dp
                        // value and converted again. At density 2 that is 200 dp, or 400 px.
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
                // Returns when no tooltip could be built, for example without an optionalContext.
                val tooltip = atd.midAppsAlertDialog ?: return
                // The text is set on every tap, so one cached tooltip serves every label row.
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
                // The walk climbs from the arrow view to the root and turns off child and padding
                // clipping on every ancestor. It stops at the first parent that is not a
                // ViewGroup, such as the view root.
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
            27 -> {
                val adapter = owner as RemoteButtonsAdapter
                // The tag must be an Int position, or the cast throws.
                val pos = v.tag as Int
                val item = adapter.items[pos]
                // A null callback drops the click; otherwise the callback gets the item and its
                // position.
                adapter.callback?.invoke(item, pos)
            }
            /**
             * Branches 8, 14, 15 and 20 forward the click to one method of their owner; a wrong
             * owner type throws ClassCastException.
             */
            8 -> (owner as FileConversionFragment).launchDocumentPicker()
            14 -> (owner as q_2).l()
            15 -> (owner as CastScreenFragment).openDevicesSelector()
            20 -> (owner as DropdownIconDelegate).onIconClicked()
            /**
             * Branch 26 builds and shows the floating language list.
             */
            26 -> showFloatingRecycleView(v)
// }

    private fun showFloatingRecycleView(v: View) {
        // The owner must be a LanguagesFragment. Its manager keeps the canShowList flag and the
        // shown state between calls.
        val fragment = owner as LanguagesFragment
        val binding = fragment.binding ?: return
        val manager = fragment.manager
        // There is nothing to do without a binding, while showing is blocked, or when the list is
        // already open. canShowList is cleared before building, so repeated taps cannot stack
        // lists.
        if (!manager.canShowList || manager.isListShown(binding)) return
        manager.canShowList = false

        val rv = binding.languagesRV
        // A new adapter is created and attached on every open, so items never carry over from an
        // earlier list.
        val adapter = FloatingListAdapter(LanguageListStyle, rv).also { rv.adapter = it }
        rv.layoutManager = LinearLayoutManager(rv.context)
        adapter.callback = manager

        val currentLangTV = binding.selectedTVTV
        // The asset and string lookups below use the context of the selected-language text view.
        val ctx = currentLangTV.context

        // The config holder is created on first use and reused after that.
        if (RemoteConfigHolder.instance == null) {
            val configWrapper = RemoteConfigWrapper()
            configWrapper.config = RemoteConfigWrapper.obtainConfig()
            RemoteConfigHolder.instance = configWrapper
            RemoteConfigWrapper.obtainConfig()
        }
        // From here on the holder is non-null, so !! cannot fail. The config it holds must be a
        // ConfigSource, or the cast throws.
        val configWrapper = RemoteConfigHolder.instance!!
        val rawLangList = (configWrapper.config as ConfigSource).valueOf("languages_names_list").asText()

        // The config value is an asset file name. The file is a gzip-compressed JSON array of
        // language names. An empty value leaves the list without languages, but the list is still
        // shown.
        if (rawLangList != "") {
            fun loadSortedList(ctx: Context, assetFileName: String): List<String> {
                // The asset is opened, decompressed with gzip and read fully as UTF-8 text. A
                // missing asset throws IOException out of the click, and use closes the reader
                // together with the gzip and asset streams.
                val inputStream = ctx.assets.open(assetFileName)
                val gzipStream = GZIPInputStream(inputStream)
                val reader = gzipStream.bufferedReader()
                val jsonString = reader.use { it.readText() }

                // JSONArray throws JSONException when the text is not a JSON array.
                val jsonArray = JSONArray(jsonString)
                // Each entry is read as a string and the list is sorted with String.compareTo, so
                // uppercase names come before lowercase ones.
                return (0 until jsonArray.length())
                    .map { jsonArray.getString(it) }
                    .sorted() // natural ordering
            }

            val sortedNames = loadSortedList(ctx, rawLangList)
            // Each name serves as both title and value; a name equal to the language shown now is
            // added as selected.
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
                // The entry's label comes from a separate string resource, not from baseLang.
                val originalLabel = ctx.getString(2131886121)
                // Index 0 puts this entry above the sorted names.
                adapter.addItem(
                    SimpleListItem(originalLabel, originalLabel),
                    currentLangTV.text == originalLabel,
                    0
                )
            }
        }

        // The Crashlytics log line is written before the list opens, so a crash during the
        // animation has it in its log.
        FirebaseCrashlytics.getInstance().log("etvfl: show floating rv")

        // The arrow update needs a host, its binding and a context. Missing any of them skips the
        // update without stopping the list from opening.
        val host = manager.host as LanguagesHost?
        if (host != null) {
            // The host must itself be a LanguagesFragment, or the cast throws.
            val hostFragment = host as LanguagesFragment
            val hostBinding = hostFragment.binding
            if (hostBinding != null) {
                LanguagesFragment.rotateArrow(hostBinding.expandListIV)
                val hostContext = hostFragment.context
                if (hostContext != null) {
                    val resources = hostFragment.resources
                    // A stored mode other than -1 is used as it is. Only 2 picks the dark arrow,
                    // so any other stored value, such as 0, gets the light one.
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
                    // The arrow drawable is chosen from the resolved mode and loaded into
                    // listArrowIV.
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
