package app.media

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.device.RemoteFeature
import app.media2.MediaFileServer
import castserver.ContextHolder
import app.main.ConnectedRemote
import app.main.ContentModel
import com.bravovik.remoteforandroidtv.R
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import databinding.ProgressDialogBinding
import media.picker.Asset
import media.picker.PhotoAsset
import media.picker.VideoAsset
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.Date
import java.util.concurrent.TimeUnit
import stubs.tv.StandInTv
import ui.dialog.ProgressDialog

/** The cast feature of the remote screen, against the stand-in media route and cast session. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [CastTest.ShadowPdf::class, CastTest.ShadowPdfPage::class])
class CastTest {

    /** The phone's media (two photos, a video) and documents, as the MediaStore would give them. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * An id never added gives no type.
         */
        override fun getType(uri: Uri) = items[uri.lastPathSegment]?.mime
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            // getValue throws for an id never added.
            val item = items.getValue(uri.lastPathSegment!!)
            // Without a projection the cursor has just the name and size columns.
            val columns = projection ?: arrayOf("_display_name", "_size")
            return MatrixCursor(columns).apply {
                // One row: size is 0 for an item without bytes, the date taken is one fixed value,
                // and any other column asked for is null.
                addRow(columns.map { when (it) { "_display_name" -> item.name; "_size" -> item.bytes?.size ?: 0; "datetaken" -> 1_700_000_000_000L; else -> null } })
            }
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
            // A deleted id fails as a removed file would, before its bytes are looked at.
            if (uri.lastPathSegment in gone) throw FileNotFoundException("$uri was deleted")
            // An item without bytes gives no descriptor.
            val bytes = items.getValue(uri.lastPathSegment!!).bytes ?: return null
            val file = File.createTempFile("media", null).apply { writeBytes(bytes) }
            // Counted per descriptor. The close listener counts it back on the main looper, so
            // closed grows only while that looper runs.
            opened++
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY, Handler(Looper.getMainLooper())) { closed++ }
        }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * An item of the provider; null bytes make it unreadable, with no descriptor and no stream.
     */
    class Item(val name: String, val mime: String, val bytes: ByteArray?)

    /** PdfRenderer has no native part under Robolectric: pages are counted and drawn in a colour per page. */
    @Implements(PdfRenderer::class)
    class ShadowPdf {
        /**
         * Page count of the document given to the constructor.
         */
        var pages = 0

        @Implementation
        fun __constructor__(input: ParcelFileDescriptor) {
            // Reads the whole descriptor as text, and anything not starting with %PDF fails with
            // an IOException.
            val text = FileInputStream(input.fileDescriptor).readBytes().decodeToString()
            if (!text.startsWith("%PDF")) throw java.io.IOException("file not in PDF format or corrupted")
            // Counts page objects: the word boundary keeps /Type /Pages out, so the three-object
            // document of the PDF test gives 3.
            pages = Regex("/Type /Page\\b").findAll(text).count()
        }

        @Implementation fun getPageCount() = pages
        @Implementation fun close() {}

        /**
         * Builds the page by reflection, which reaches ShadowPdfPage's constructor with the index;
         * the renderer passed is null.
         */
        @Implementation
        fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, null), ClassParameter.from(Int::class.javaPrimitiveType, index))
    }

    @Implements(PdfRenderer.Page::class)
    class ShadowPdfPage {
        /**
         * The page's index, which picks its colour.
         */
        var index = 0

        @Implementation
        fun __constructor__(renderer: PdfRenderer?, index: Int) { this.index = index }
        /**
         * Every page is 60 by 80.
         */
        @Implementation fun getWidth() = 60
        @Implementation fun getHeight() = 80
        @Implementation fun close() {}
        /**
         * Fills the whole bitmap with the page's colour whatever the clip and matrix: page 0 red,
         * 1 green, 2 blue.
         */
        @Implementation fun render(bitmap: Bitmap, clip: android.graphics.Rect?, m: android.graphics.Matrix?, mode: Int) =
            bitmap.eraseColor(PAGE_COLORS[index])
    }

    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var remote: ConnectedRemote
    /**
     * The remote screen's activity, used through ContentModel.
     */
    private lateinit var host: ContentModel

    @Before
    fun setUp() {
        // The companion's state outlives each test, so it is reset first.
        items.clear()
        gone.clear()
        opened = 0
        closed = 0
        Robolectric.setupContentProvider(Media::class.java, "media")
        // The remote screen of a TV paired through the connect screen; the TV's cast device is
        // found as a media route at its address.
        remote = ConnectedRemote(StandInTv.Kind.GTV).open()
        MediaRouter.getInstance(context).publishRoute("Stand-in TV", remote.tv.host)
        host = remote.activity
        // Opens the cast feature, and the looper runs so its entry screen is in place before tests
        // click it.
        host.selectDevice(RemoteFeature.CAST)
        idle()
        // After host is set, since add registers streams with its resolver.
        add("1", Item("red.jpg", "image/jpeg", jpeg(Color.RED)))
        add("2", Item("blue.jpg", "image/jpeg", jpeg(Color.BLUE)))
        // 2048 bytes where byte i is i mod 256, so any range of it is easy to check.
        add("3", Item("clip.mp4", "video/mp4", ByteArray(2048) { it.toByte() }))
    }

    @After
    fun tearDown() {
        remote.close()
        idle()
        // The cast context lives as long as the process: the next test starts without a session.
        CastContext.getSharedInstance(context).sessionManager.endCurrentSession(true)
        // Routes published for this test are removed too.
        MediaRouter.getInstance(context).clearRoutes()
    }

    @Test
    fun aPickedPhotoIsServedToTheCastDeviceAndLeavingStopsTheSession() {
        pick(R.id.red_dot_cast_gallery_button, Intent().apply {
            // Three picked items: the first URI starts the clip, and two more are added to it.
            clipData = ClipData.newRawUri("", uri("1")).apply { addItem(ClipData.Item(uri("2"))); addItem(ClipData.Item(uri("3"))) }
        })
        val grid = host.findViewById<RecyclerView>(R.id.mediaRv)!!
        assertEquals(3, grid.adapter!!.itemCount)
        // The first photo is cast as the screen opens.
        waitFor { session()?.takeIf { s -> s.remoteMediaClient.fetches.size >= 1 } }

        // Position 1 is the blue photo.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val session = waitFor { session()?.takeIf { s -> s.remoteMediaClient.fetches.size >= 2 } }
        // The photo bytes the device got from the file server, awaited for up to ten seconds.
        val served = session.remoteMediaClient.fetches.last().get(10, TimeUnit.SECONDS)!!
        // The load points at the file server's image path under the photo's name.
        assertTrue(session.events.last().matches(Regex("load http://.*:9222/serve/image/blue\\.jpg")))
        assertEquals(Color.BLUE, centreColour(served))

        host.onBackPressedDispatcher.onBackPressed()
        idle()
        // Leaving stops the media and then ends the session, as the last two events in that order.
        assertEquals(listOf("stop", "end"), session.events.takeLast(2))
    }

    @Test
    fun aCastVideosControlsSendTheTvItsMediaKeys() {
        // The cast device is the TV of the remote screen: the controls go to it as media keys.
        pick(R.id.red_dot_cast_gallery_button, Intent().apply { clipData = ClipData.newRawUri("", uri("3")) })
        // ConnectedRemote.idle also moves the looper clock, which this class's own idle does not.
        ConnectedRemote.idle(1500)
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.controlsLayout)!!.visibility)
        // Play and pause alternate on one button, so tapping it twice gives 126 and then 127.
        for ((button, code) in listOf(R.id.castPlayPauseBtn to 126, R.id.castPlayPauseBtn to 127,
                R.id.castRewindBtn to 89, R.id.castForwardBtn to 90)) {
            ConnectedRemote.tap(host.findViewById(button)!!)
            remote.expect("key $code up")
        }
    }

    @Test
    fun aPickedPdfIsCastPageByPage() {
        add("4", Item("three.pdf", "application/pdf",
            "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Page >> endobj\n%%EOF".toByteArray()))
        pick(R.id.red_dot_cast_file_button, Intent().setData(uri("4")))
        for (page in 1..2) {
            // The device fetches a page before the next is asked for, as a cast device does.
            waitFor { session()?.takeIf { it.remoteMediaClient.fetches.size >= page } }!!.remoteMediaClient.fetches[page - 1].get(10, TimeUnit.SECONDS)
            // Asks for the next page only once the device has the current one.
            tap(host.findViewById(R.id.nextPageButton)!!)
        }
        // Two taps from page 1 reach page 3.
        val session = waitFor { session()?.takeIf { it.remoteMediaClient.fetches.size >= 3 } }
        val pages = session.remoteMediaClient.fetches.map { centreColour(it.get(10, TimeUnit.SECONDS)!!) }
        // On failure the message lists the session's events; each page's centre must be red, green
        // and blue in turn.
        assertEquals(session.events.toString(), PAGE_COLORS.toList(), pages)
        // Each page is loaded as a JPEG named after the document and the page number, counting
        // from 1.
        assertEquals((1..3).map { "three_$it.jpeg" }, session.events.filter { it.startsWith("load") }.map { it.substringAfterLast('/') })
    }

    @Test
    fun anUnreadableDocumentShowsTheReadError() {
        // Without bytes the provider gives no descriptor and no stream is registered.
        add("5", Item("notes.txt", "text/plain", null))
        pick(R.id.red_dot_cast_file_button, Intent().setData(uri("5")))
        // Waits for the exact read error, not for any status the dialog shows first.
        val status = waitFor {
            host.window.decorView.findViewWithTag<ProgressDialog>("CentralProgressDialogView")
                ?.let { (it.binding as ProgressDialogBinding).statusTv.text.toString() }
                ?.takeIf { it == context.getString(R.string.cast_file_unreadable) }
        }
        assertEquals(context.getString(R.string.cast_file_unreadable), status)
    }

    @Test
    fun theFileServerServesAskedRangesOfTheVideoAndRefusesOtherPaths() {
        // The server serves the video these settings point at.
        AppConfig.videoUri = uri("3")
        AppConfig.mimeType = "video/mp4"
        val server = MediaFileServer().apply { this.host = ContextHolder { context } }
        server.start()
        try {
            // Asks the server directly on loopback for the video's bytes 100 to 199.
            val range = URL("http://127.0.0.1:9222/serve/video/clip.mp4").openConnection() as HttpURLConnection
            range.setRequestProperty("Range", "bytes=100-199")
            // 206 is a partial answer for the range.
            assertEquals(206, range.responseCode)
            // Inclusive ends, then the total of 2048.
            assertEquals("bytes 100-199/2048", range.getHeaderField("Content-Range"))
            // copyOfRange's end is exclusive, so 200 takes the same 100 bytes.
            assertArrayEquals(items.getValue("3").bytes!!.copyOfRange(100, 200), range.inputStream.readBytes())
            // A path outside /serve is refused.
            assertEquals(403, (URL("http://127.0.0.1:9222/private/x").openConnection() as HttpURLConnection).responseCode)
        } finally {
            // Stopped even when a check fails, so the port is free for the tests that follow.
            server.stop()
        }
    }

    @Test
    fun aCastVideosFileIsClosedOnceItIsSent() {
        // Every descriptor opened on the video is closed once the video is sent to the device.
        pick(R.id.red_dot_cast_gallery_button, Intent().apply { clipData = ClipData.newRawUri("", uri("3")) })
        // The video must have been sent to the device first.
        waitFor { session()?.takeIf { s -> s.events.any { it.startsWith("load") } } }
        // Every opened descriptor must then be closed; the wait runs the main looper, where the
        // close listener counts.
        waitFor { true.takeIf { opened > 0 && closed == opened } }
    }

    @Test
    fun aSecondBatchOfMediaIsListedFirst() {
        // The list of the media screen gets a photo, then a video that goes before it.
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        val adapter = MediaAdapter(CastMediaFragment()).also { list.adapter = it }
        // Measures and lays out at 600 by 2000, so both rows get view holders.
        fun layOut() = list.run { measure(exactly(600), exactly(2000)); layout(0, 0, 600, 2000) }
        adapter.updateItems(arrayListOf(PhotoAsset(uri("1").toString(), "red.jpg", "image/jpeg", Date())))
        layOut()
        // The second batch holds only the video, yet after it the list shows both, video first.
        adapter.updateItems(arrayListOf(VideoAsset(2000, uri("3").toString(), "clip.mp4", "video/mp4", Date())))
        layOut()
        // The video's row, first, shows the camera icon; the photo's row, second, does not.
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.camIcon)!!.visibility
        })
    }

    @Test
    fun aMediaScreenWithNoMediaGoesBack() {
        // Opened with an empty list, the media screen has nothing to show and goes back to the entry.
        val entry = host.supportFragmentManager.fragments.first { it is CastEntryFragment }
        // An empty asset list under the key the screen reads.
        val screen = CastMediaFragment().apply { arguments = Bundle().apply { putSerializable("media_assets", ArrayList<Asset>()) } }
        // On the back stack so the entry can return. commit runs when the wait idles the looper.
        entry.parentFragmentManager.beginTransaction().replace(entry.id, screen).addToBackStack(null).commit()
        // Found again once the entry screen is back.
        waitFor { host.findViewById<View>(R.id.red_dot_cast_gallery_button) }
    }

    @Test
    fun aFileServerThatCannotStartSendsTheScreenBack() {
        // Another socket holds the server's port, so the server fails to start (a bind error that
        // this JVM words without the EADDRINUSE the server lets pass); the screen goes back.
        ServerSocket(9222).use {
            pick(R.id.red_dot_cast_gallery_button, Intent().apply { clipData = ClipData.newRawUri("", uri("1")) })
            // The socket closes when the block ends, even if this wait fails.
            waitFor { host.findViewById<View>(R.id.red_dot_cast_gallery_button) }
        }
    }

    @Test
    fun aDeletedDocumentShowsTheReadError() {
        // The document is gone by the time it is read: the read error shows, as for an unreadable one.
        add("6", Item("gone.txt", "text/plain", null))
        // Marked deleted, so openFile throws FileNotFoundException for it.
        gone += "6"
        pick(R.id.red_dot_cast_file_button, Intent().setData(uri("6")))
        waitFor {
            host.window.decorView.findViewWithTag<ProgressDialog>("CentralProgressDialogView")
                ?.let { (it.binding as ProgressDialogBinding).statusTv.text.toString() }
                ?.takeIf { it == context.getString(R.string.cast_file_unreadable) }
        }
    }

    /** A media item; the resolvers read its bytes as a stream. */
    private fun add(id: String, item: Item) {
        items[id] = item
        // Without bytes nothing can be read, so no stream is registered.
        val bytes = item.bytes ?: return
        // The app reads through the application's and the screen's resolvers.
        for (resolver in listOf(context.contentResolver, host.contentResolver)) {
            // A fresh stream over the same bytes on each open.
            shadowOf(resolver).registerInputStreamSupplier(uri(id)) { ByteArrayInputStream(bytes) }
        }
    }

    private fun pick(entry: Int, result: Intent) {
        host.findViewById<View>(entry)!!.performClick()
        // The picker request that the click started.
        val request = shadowOf(host).nextStartedActivityForResult
        // Answers with the request's own intent, so the result reaches the request it belongs to.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, result)
        idle()
    }

    /**
     * Null while no session is up.
     */
    private fun session(): CastSession? = CastContext.getSharedInstance(context).sessionManager.currentCastSession

    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /**
     * At most 200 rounds of running due tasks, checking, then sleeping 50 ms, so the test fails
     * after at least ten seconds. Unlike ConnectedRemote.waitFor, it never moves the looper clock.
     */
    private fun <T : Any> waitFor(value: () -> T?): T {
        repeat(200) {
            idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Runs only tasks already due; delayed ones wait until something moves the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        // Items by id, the URI's last segment, kept where both the provider Robolectric builds and
        // the tests reach them.
        val items = HashMap<String, Item>()
        /** Items deleted after they were picked, and the count of descriptors opened and closed. */
        val gone = HashSet<String>()
        // Volatile: descriptors may be opened on another thread and are closed on the main looper.
        @Volatile var opened = 0
        @Volatile var closed = 0
        // The colour of page i, by index.
        val PAGE_COLORS = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)

        fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

        // The last segment is the id the provider looks up.
        fun uri(id: String): Uri = Uri.parse("content://media/external/file/$id")

        // A 64 by 48 image of one colour, as JPEG at quality 90.
        fun jpeg(colour: Int): ByteArray = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()

        /** The colour at the middle of an image, rounded to a pure one (JPEG shifts it a little). */
        fun centreColour(bytes: ByteArray): Int {
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val c = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
            // Each channel goes to 0 or 255 at a threshold of 127: a decoded red of (254, 1, 0)
            // becomes (255, 0, 0), which is Color.RED.
            fun r(v: Int) = if (v > 127) 255 else 0
            return Color.rgb(r(Color.red(c)), r(Color.green(c)), r(Color.blue(c)))
        }
    }
}
