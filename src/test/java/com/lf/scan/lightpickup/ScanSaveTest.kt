/*
 * Exercises scanning, photo editing and saving into folders under Robolectric. scan() goes from
 * CameraScanActivity through a faked camera result and PhotoEditActivity back to the save button,
 * leaving the folder picker open. The picker helpers then create, enter and leave folders. Checks
 * read stored records straight from FileDatabase, where a folder's children field is a JSON array
 * of FileItems. Clicks are followed by 600 ms of idle time so delayed UI work runs before the next
 * check.
 */
package com.lf.scan.lightpickup

import android.app.Activity
import android.content.*
import android.graphics.*
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import app.repository.camera.FileDatabase
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity
import com.google.gson.Gson
import com.model.bean.Photo
import com.obmeren.app.MainActivity
import com.obmeren.photo.edit.PhotoEditActivity
import core.data.model.FileItem
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ScanSaveTest : AppTest() {
    /**
     * Writes a 40×20 JPEG to a temp file under filesDir. When exif > 0, that value is set as the
     * EXIF orientation (6 is a 90° clockwise turn under the EXIF standard).
     */
    private fun img(exif: Int = 0) = File.createTempFile("img", ".jpg", app.filesDir).also { f ->
        f.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        if (exif > 0) ExifInterface(f.path).run { setAttribute(ExifInterface.TAG_ORIENTATION, "$exif"); saveAttributes() }
    }.path
    private fun size(p: String) = BitmapFactory.decodeFile(p).let { it.width to it.height }
    private fun View.f(id: Int): View = findViewById(id)
    private fun click(v: View, id: Int) { v.f(id).performClick(); idleFor(java.time.Duration.ofMillis(600)) }
    /**
     * Lists a BaseQuickAdapter's items: a FileItem's name, or any other item's toString.
     */
    private fun names(v: View, id: Int = R.id.ry_save_index) = ((v.f(id) as RecyclerView).adapter as BaseQuickAdapter<*, *>).data.map { (it as? FileItem)?.name ?: "$it" }
    /**
     * Idles first so the list has its holders. The !! fails if row i has none.
     */
    private fun row(v: View, i: Int, id: Int = R.id.ry_save_index) { idle(); (v.f(id) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView.performClick(); idle() }
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Opens the database, reads every record and closes it through use.
     */
    private fun db() = FileDatabase(app).use { it.queryAll() }
    /**
     * Parses a folder's children JSON into FileItems.
     */
    private fun kids(json: String?) = Gson().fromJson(json, Array<FileItem>::class.java)
    private fun Activity.view() = window.decorView
    private inline fun <reified T : Activity> open(i: Intent? = null) = buildActivity(T::class.java, i).setup().get()
    /**
     * Found by tag; the !! fails if scan() did not leave the picker open.
     */
    private fun CameraScanActivity.picker() = supportFragmentManager.findFragmentByTag("FolderPickerDialog")!!.requireView()
    private fun folder(p: View, name: String) {
        // Creates a folder named name at the picker's current level through the new-folder dialog.
        click(p, R.id.tv_new_create); (dialog().f(R.id.et_content) as EditText).setText(name); click(dialog(), R.id.tv_confirm)
    }
    /**
     * Saving in the picker must finish the scan activity.
     */
    private fun CameraScanActivity.save() { click(picker(), R.id.tv_save); assertTrue(isFinishing) }

    private fun scan(type: Int, card: Int = 0) = open<CameraScanActivity>(Intent(app, CameraScanActivity::class.java).putExtra("contentType", type)).apply {
        // Type 1 is the ID scan, where card picks the card-kind row before shooting; row 4 is 护照.
        if (type == 1) row(view(), card, R.id.ry_card_types)
        click(view(), R.id.tv_take)
        val cam = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals("android.media.action.IMAGE_CAPTURE", cam.action)
        shadowOf(this).receiveResult(cam, Activity.RESULT_OK, Intent().putExtra("data", BitmapFactory.decodeFile(img())))
        val edit = shadowOf(this).nextStartedActivityForResult.intent
        // The editor is opened on the Intent the scan started and done is tapped. Its result is
        // then handed back as if it had returned.
        val e = open<PhotoEditActivity>(edit).apply { click(view(), R.id.tv_done) }
        shadowOf(this).receiveResult(edit, shadowOf(e).resultCode, shadowOf(e).resultIntent)
        // Opens the folder picker that the tests go on to use.
        click(view(), R.id.tv_save)
    }

    /** Camera button: modes of getFunctionData, card kinds of an ID scan. */
    @Test
    fun scanModesAndCardKinds() {
        val main = open<MainActivity>()
        click(main.view(), R.id.iv_main_camera)
        val s = open<CameraScanActivity>(shadowOf(main).nextStartedActivity)
        val v = s.view()
        // The camera button opens the scan screen with three modes. The middle entry's text is
        // empty.
        assertEquals(listOf("文件扫描", "", "文字识别"), names(v, R.id.ry_modes))
        // Mode row 1 switches to the ID scan with card kind 银行卡 selected, and row 4 changes it to
        // 护照.
        row(v, 1, R.id.ry_modes)
        assertEquals("证件扫描", "${(v.f(R.id.tv_title) as TextView).text}")
        assertEquals("银行卡", s.typeName)
        row(v, 4, R.id.ry_card_types)
        assertEquals("护照", s.typeName)
        row(v, 2, R.id.ry_modes)
        // Mode row 2 hides the card-kind list.
        assertFalse(v.f(R.id.ry_card_types).isShown)
    }

    /** Editor: rotate (EXIF, then -90°), crop, reset, copy, export then share. */
    @Test
    fun editorButtons() {
        // a carries EXIF orientation 6 and b none. The Photo holds both paths and the text hello.
        val a = img(6); val b = img()
        val e = open<PhotoEditActivity>(Intent(app, PhotoEditActivity::class.java).putExtra("photos", Photo(arrayListOf(a, b), "", "", "hello", 0, 1L)))
        val v = e.view()
        val paths = { PhotoEditActivity.getPhoto(e)!!.paths }
        click(v, R.id.tv_rotate)
        assertNotEquals(a, paths()[0])
        // Rotate writes a new file. The EXIF 90° turn makes the 40×20 image 20×40, and the -90°
        // turn brings it back to 40×20.
        assertEquals(40 to 20, size(paths()[0]))
        click(v, R.id.tv_crop)
        assertTrue(v.f(R.id.ly_crop).isShown)
        // The first crop tap shows the panel and the second applies it. The cropped width is below
        // 40.
        click(v, R.id.tv_crop)
        assertFalse(v.f(R.id.ly_crop).isShown)
        assertTrue(size(paths()[0]).first < 40)
        click(v, R.id.tv_reset)
        // Reset restores both original paths and discards the edits.
        assertEquals(listOf(a, b), paths())
        click(v, R.id.tv_copy)
        assertEquals("hello", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        click(v, R.id.tv_export)
        click(dialog(), R.id.tv_confirm)
        val share = shadowOf(e).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.extras!!.get(Intent.EXTRA_STREAM)
        // After export is confirmed, the chooser's wrapped Intent streams a Uri whose content is
        // hello.
        assertEquals("hello", app.contentResolver.openInputStream(share as Uri)!!.reader().readText())
    }

    /** Picker: folders made at levels 0 and 1 (a second root, a sub-folder of an empty root), walked in and out; saved at level 2. */
    @Test
    fun pickerLevels() {
        // The picker starts empty at the root.
        val s = scan(0); val p = s.picker()
        assertTrue(p.f(R.id.lt_empty).isShown)
        // Each pass creates a folder at the current level and enters it: A at the root, then B
        // inside A.
        for (name in listOf("A", "B")) {
            folder(p, name)
            assertEquals(listOf(name), names(p))
            row(p, 0)
        }
        assertEquals("文档保存至'A>B'", "${(p.f(R.id.tv_title) as TextView).text}")
        // At level 2 the title shows A>B and no further folder can be made.
        assertFalse(p.f(R.id.tv_new_create).isEnabled)
        click(p, R.id.tv_back_level)
        assertEquals(listOf("B"), names(p))
        click(p, R.id.tv_back_level)
        assertEquals(listOf("A"), names(p))
        // C is added as a second root, and D is then made inside C.
        folder(p, "C")
        assertEquals(listOf("A", "C"), names(p))
        row(p, 1); folder(p, "D"); click(p, R.id.tv_back_level)
        // Enters A, then B, and saves there.
        row(p, 0); row(p, 0); s.save()
        // db()[1] is C holding D; db()[0] is A, whose single child B holds the document.
        assertEquals(listOf("D"), kids(db()[1].children).map { it.name })
        val doc = kids(kids(db()[0].children).single().children).single()
        assertEquals(0 to 2, doc.type to doc.level)
        // imagePaths is a JSON string array, so splitting on quotes yields the first path, which
        // must exist.
        assertTrue(File(doc.imagePaths.split('"')[1]).exists())
    }

    /** Insert (ID, level 0) and update (level 1) tags, kept by a new sub-folder; open files tab reloads. */
    @Test
    fun savedByTagsAndInFilesTab() {
        // Seeds root folder A directly before anything opens.
        FileDatabase(app).use { it.insert(FileItem().apply { name = "A"; isFolder = true }) }
        val m = buildActivity(MainActivity::class.java).setup()
        // The MainActivity controller is kept so it can be paused and resumed later; ll_two
        // switches to the files tab.
        click(m.get().view(), R.id.ll_two)
        // An ID scan with card row 4 saved at the root becomes a new root record with type 1,
        // level 0 and typeName 护照.
        scan(1, 4).save()
        val r = db()[1]
        assertEquals(listOf(1, 0, "护照"), listOf(r.type, r.level, r.typeName))
        val s = scan(0)
        // Saving inside A adds a type 0 child at level 1 to A's children.
        row(s.picker(), 0); s.save()
        assertEquals(listOf(0 to 1), kids(db()[0].children).map { it.type to it.level })
        // Creating sub-folder E in A afterwards keeps the document, so A's children are the
        // document and then the folder.
        scan(0).picker().let { row(it, 0); folder(it, "E") }
        assertEquals(listOf(false, true), kids(db()[0].children).map { it.isFolder })
        // Pausing and resuming reloads the files tab, whose visible texts must include the ID
        // scan's name.
        m.pause().resume(); idle()
        assertTrue(r.name in Screens.show(m.get(), "scan-files"))
    }
}
