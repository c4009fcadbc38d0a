/*
 * Seeds a FileDatabase with a top-level record A and a folder F that nests B1, S (holding C1 and
 * C2) and B2. It then opens PhotoDetailActivity on records at each level the way the files tab
 * would. Title, pages, rename, added and edited pages, batch delete, share, PDF export and album
 * saving must all read and write the right record, including ones stored only as JSON inside F.
 */
package com.lf.scan.lightpickup

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.repository.camera.FileDatabase
import com.bramerel.detail.PhotoDetailActivity
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity
import com.google.gson.Gson
import com.model.bean.Photo
import com.obmeren.photo.edit.PhotoEditActivity
import core.data.model.FileItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** PhotoDetailActivity opened as the files tab opens it, on records at levels 0, 1, 2. */
class DocumentDetailTest : AppTest() {
    private val g = Gson()
    private val db by lazy { FileDatabase(app) }
    /**
     * Row ids from inserting A and F; open passes one of them as the id extra.
     */
    private var a = 0; private var f = 0
    /**
     * The seeded records opened per index: 0 is A, 1 is B2, 2 is C2 and 3 is B1, which is opened
     * at level 1.
     */
    private lateinit var docs: List<FileItem>

    /**
     * Writes a real 4x6 PNG into filesDir and returns its path; the same key always gives the same
     * path, so pages compare by path.
     */
    private fun png(k: String) = File(app.filesDir, "$k.png").apply {
        outputStream().use { Bitmap.createBitmap(4, 6, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 0, it) }
    }.path

    /**
     * Without kids the item is a page document with p images named n0 to n(p-1); with kids it
     * becomes a folder whose children JSON holds them.
     */
    private fun item(n: String, ts: Long, type: Int = 0, tn: String? = null, p: Int = 2, kids: List<FileItem>? = null) = FileItem().apply {
        name = n; timestamp = ts; this.type = type; typeName = tn
        if (kids == null) imagePaths = g.toJson(List(p) { png("$n$it") }) else { isFolder = true; children = g.toJson(kids) }
    }

    @Before
    fun seed() {
        val b1 = item("B1", 11, 1, "身份证"); val c2 = item("C2", 22); val b2 = item("B2", 12)
        val s = item("S", 13, kids = listOf(item("C1", 21, 1, "身份证"), c2))
        // A starts with 19 pages, so adding one at level 0 reaches 20, the point at which tv_add
        // is asserted GONE.
        val root = item("A", 1, 1, "护照", 19)
        a = db.insert(root).toInt(); f = db.insert(item("F", 2, kids = listOf(b1, s, b2))).toInt()
        docs = listOf(root, b2, c2, b1)
    }

    private fun kids(x: FileItem?) = g.fromJson(x!!.children, Array<FileItem>::class.java)
    /**
     * Re-reads the stored record for a level: level 0 is row a, level 1 is F's third child (B2),
     * and level 2 is the second child of F's second child (C2 inside S).
     */
    private fun at(l: Int) = db.query(if (l == 0) a else f).let { if (l == 0) it!! else if (l == 1) kids(it)[2] else kids(kids(it)[1])[1] }
    private fun pages(x: FileItem) = g.fromJson(x.imagePaths, Array<String>::class.java).toList()

    private fun open(l: Int, x: FileItem = docs[l], id: Int = if (l == 0) a else f) = Robolectric.buildActivity(
        PhotoDetailActivity::class.java,
        Intent(app, PhotoDetailActivity::class.java).putExtra("id", id as Int?).putExtra("photos", Photo(ArrayList(pages(x)), "", x.name, null, l, x.timestamp!!))
    ).setup().get()

    private fun PhotoDetailActivity.v(id: Int) = findViewById<View>(id)
    private fun PhotoDetailActivity.text(id: Int) = (v(id) as TextView).text.toString()
    /**
     * Advances the clock 600 ms before each click, so consecutive clicks are spaced apart, then
     * runs what the click posted.
     */
    private fun PhotoDetailActivity.click(id: Int) { idleFor(Duration.ofMillis(600)); v(id).performClick(); idle() }
    private val dialog get() = ShadowDialog.getLatestDialog()
    private fun confirm() = dialog.findViewById<View>(R.id.tv_confirm).performClick()
    /**
     * Takes the next intent started for a result, checks its target and request code, and replies
     * with result code res and a Photo holding the single path p.
     */
    private fun PhotoDetailActivity.answer(c: Class<*>, req: Int, res: Int, p: String) = shadowOf(this).nextStartedActivityForResult.let {
        assertEquals(c.name to req, it.intent.component!!.className to it.requestCode)
        shadowOf(this).receiveResult(it.intent, res, Intent().putExtra("photos", Photo(arrayListOf(p), "", "", "", 0, 0))); idle()
    }
    private fun PhotoDetailActivity.share(which: Int) {
        // Permissions are revoked only for items above 1, after the menu is open, so item 2 (the
        // album) has to ask for them.
        click(R.id.tv_share); if (which > 1) shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        (dialog as AlertDialog).listView.performItemClick(null, which, 0); idle()
    }

    /** Loads by id: title, pages, place at levels 0/1/2 ("add" by canAddMore), container; a gone record closes. */
    @Test
    fun loadsRecordAndFindsPlaceAtEachLevel() {
        // Four passes: levels 0, 1 and 2, then B1 opened at level 1, where tv_add must be GONE.
        for (l in 0..3) {
            val act = open(if (l == 3) 1 else l, docs[l])
            assertEquals(docs[l].name, act.text(R.id.tv_title))
            assertEquals(pages(docs[l]).size, (act.v(R.id.ry_photo) as RecyclerView).adapter!!.itemCount)
            assertEquals(if (l == 3) View.GONE else View.VISIBLE, act.v(R.id.tv_add).visibility)
            assertTrue((act.v(R.id.fl_container_complte) as FrameLayout).childCount > 0)
        }
        // Id 999 was never inserted, so the lookup misses and the activity must toast and finish.
        val gone = open(0, id = 999)
        assertEquals("当前文件已被删除", ShadowToast.getTextOfLatestToast())
        assertTrue(gone.isFinishing)
    }

    /** Rename, add (601 appends) and page edit (1009 replaces) saved at levels 0/1/2. */
    @Test
    fun renameAndImagesUpdateAtEachLevel() {
        for (l in 0..2) {
            val act = open(l)
            // before comes from the database, so the add check compares against what was stored,
            // not against the seeded copy.
            val before = pages(at(l))
            act.click(R.id.tv_edit)
            dialog.findViewById<EditText>(R.id.et_content).setText("N$l")
            confirm(); idle()
            assertEquals("N$l", at(l).name)
            assertEquals("N$l", act.text(R.id.tv_title))

            act.click(R.id.tv_add)
            act.answer(CameraScanActivity::class.java, 600, 601, png("new$l"))
            assertEquals(before + png("new$l"), pages(at(l)))
            assertEquals(if (l == 0) View.GONE else View.VISIBLE, act.v(R.id.tv_add).visibility)

            (act.v(R.id.ry_photo) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            act.answer(PhotoEditActivity::class.java, 1008, 1009, png("ed$l"))
            // Only the returned path remains, so the edit result replaces the whole stored page
            // list.
            assertEquals(listOf(png("ed$l")), pages(at(l)))
        }
    }

    /** Batch select; delete needs a checked page, confirms, saves the rest; left button restores the title bar. */
    @Test
    fun batchSelectDeletesCheckedPages() {
        val act = open(1)
        act.click(R.id.tv_right)
        assertEquals("选择图片", act.text(R.id.tv_title))
        act.click(R.id.tv_delete)
        assertEquals("请选择要删除的图片", ShadowToast.getTextOfLatestToast())
        (act.v(R.id.ry_photo_choose) as RecyclerView).apply { layout(0, 0, 1080, 1920) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        act.click(R.id.tv_delete)
        confirm(); idle()
        // Deleting page 0 of B2 rewrites F's children JSON with only the remaining page.
        assertEquals(pages(docs[1]).drop(1), pages(at(1)))

        act.click(R.id.tv_right)
        act.click(R.id.tv_left)
        assertEquals(listOf("B2", View.GONE, View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(act.text(R.id.tv_title), act.v(R.id.tv_left).visibility, act.v(R.id.iv_back).visibility,
                act.v(R.id.ly_buttom).visibility, act.v(R.id.ry_photo_choose).visibility))
    }

    /** Share hands the pages to the chooser. */
    @Test
    fun sharesPagesThroughChooser() {
        // Menu item 0 shares; B2's two pages produce ACTION_SEND_MULTIPLE inside the chooser.
        open(1).share(0)
        val c = shadowOf(app).nextStartedActivity
        val send = c.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND_MULTIPLE, 2),
            listOf(c.action, send.action, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size))
    }

    /** Save as PDF of real pages; to album (copies, MediaStore rows) once granted from settings (1001). */
    @Test
    fun savesAsPdfAndToAlbumAfterPermission() {
        val act = open(1)
        val dir = File(shared.FileDirs.getRootDir(), act.getString(R.string.app_name))
        act.share(1)
        val pdf = dir.listFiles()!!.single { it.name.endsWith(".pdf") }.readText(Charsets.ISO_8859_1)
        // A two-page PDF must contain /Count 2, and splitting on /Subtype /Image gives three
        // parts, one per image object plus the text before them.
        assertTrue("/Count 2 " in pdf && pdf.split("/Subtype /Image").size == 3)
        assertEquals("保存本地成功", ShadowToast.getTextOfLatestToast())

        act.share(2)
        val ask = shadowOf(act).lastRequestedPermission.also { shadowOf(act).nextStartedActivityForResult }
        // Both permissions are answered as denied (-1), which must send the user to the app's
        // settings screen with request 1001.
        act.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(-1, -1)); idle()
        val settings = shadowOf(act).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to 1001, settings.intent.action to settings.requestCode)
        // While permission was denied, only the PDF was written into the folder.
        assertEquals(1, dir.list()!!.size)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // Coming back from settings with the permissions now granted makes the activity retry the
        // album save.
        shadowOf(act).receiveResult(settings.intent, 0, null); idle()
        val copies = dir.listFiles()!!.filter { it.name.endsWith(".png") }.sortedBy { it.name }
        // The copies, in name order, must be byte-identical to the pages.
        assertEquals(pages(docs[1]).map { File(it).readBytes().toList() }, copies.map { it.readBytes().toList() })
        assertEquals(listOf("image/png", "image/png"), shadowOf(app.contentResolver).insertStatements
            .filter { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }.map { it.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE) })
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }
}
