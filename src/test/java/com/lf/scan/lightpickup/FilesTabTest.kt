package com.lf.scan.lightpickup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repository.camera.FileDatabase
import com.bramerel.detail.PhotoDetailActivity
import com.galrarel.aqzmsk.feedback.*
import com.google.gson.Gson
import com.model.bean.Photo
import com.obmeren.app.MainActivity
import core.data.model.FileItem
import kotlinx.android.synthetic.main.duod_layout_file.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class FilesTabTest : AppTest() {
    private val db by lazy { FileDatabase(app) }
    private lateinit var main: MainActivity

    private fun item(name: String, ts: Long, level: Int = 0, type: Int = 2, kids: List<FileItem>? = null, bytes: Int = 10) = FileItem().apply {
        this.name = name; timestamp = ts; modifiedTime = ts; this.level = level; this.type = type
        if (kids != null) { isFolder = true; children = Gson().toJson(kids) }
        else imagePaths = Gson().toJson(listOf(File(app.filesDir, "$name.jpg").apply { writeBytes(ByteArray(bytes)) }.path))
    }

    /** doc0 (level 0), wine (type 3), F { S { doc2 (type 4) }, doc1 } put in the DB; MainActivity's files tab opened. */
    private fun files(): FileBrowserFragment {
        listOf(item("doc0", 1000), item("wine", 2000, type = 3, bytes = 30),
            item("F", 3000, kids = listOf(item("S", 3100, 1, kids = listOf(item("doc2", 3110, 2, 4))), item("doc1", 3200, 1))))
            .forEach { db.insert(it) }
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("tag", "splash")).setup().get()
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        return main.fragmentTwo!!
    }

    private fun names(f: FileBrowserFragment) = f.adapter.data.map { it.name }
    private fun RecyclerView.row(i: Int): View { idleFor(Duration.ofMillis(20)); return findViewHolderForAdapterPosition(i)!!.itemView }
    private fun RecyclerView.click(i: Int, id: Int = 0) = row(i).let { if (id == 0) it else it.findViewById(id) }.performClick().also { idle() }
    private fun dialog(text: String? = null) = ShadowDialog.getLatestDialog().apply {
        if (text != null) findViewById<TextView>(R.id.et_content).text = text
        findViewById<View>(R.id.tv_confirm).performClick(); idle()
    }
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity
    private fun tree() = db.queryAll().associateBy { it.name }
    private fun kids(json: String?) = Gson().fromJson(json, Array<FileItem>::class.java).toList()

    /** Top level newest first; folder -> level 1 -> level 2 and back; refresh; documents open their screens. */
    @Test
    fun browse() {
        val f = files()
        assertEquals(listOf("F", "wine", "doc0"), names(f))
        f.rv_document.click(0)
        assertEquals(listOf("doc1", "S"), names(f))
        assertEquals(View.VISIBLE, f.tv_back_level.visibility)
        f.rv_document.click(1)
        assertEquals(listOf("doc2"), names(f))
        assertEquals(View.GONE, f.iv_add_fold.visibility)
        f.tv_back_level.performClick()
        assertEquals(listOf("doc1", "S"), names(f))
        f.rv_document.click(0)
        var next = started(main)
        assertEquals(PhotoDetailActivity::class.java.name, next.component!!.className)
        assertEquals(tree()["F"]!!.id, next.getIntExtra("id", -1))
        val photo = next.getParcelableExtra<Photo>("photos")!!
        assertEquals(listOf("doc1", 1, 3200L), listOf(photo.name, photo.level, photo.id))
        f.tv_back_level.performClick()
        assertEquals(View.GONE, f.tv_back_level.visibility)
        f.rv_document.click(2)
        next = started(main)
        assertEquals(tree()["doc0"]!!.id, next.getIntExtra("id", -1))
        assertEquals(1, next.getParcelableExtra<Photo>("photos")!!.paths.size)
        f.rv_document.click(1)
        assertEquals(PhotoListActivity::class.java.name, started(main).component!!.className)
        db.insert(item("new", 4000))
        f.sry_content.autoRefresh()
        idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("new", "F", "wine", "doc0"), names(f))
    }

    /** The sort menu sets each mode and re-sorts; the comparators order as named. */
    @Test
    fun sort() {
        val f = files()
        for ((id, want) in listOf(R.id.sort_name_asc to "F doc0 wine", R.id.sort_name_desc to "wine doc0 F",
            R.id.sort_date_asc to "doc0 wine F", R.id.sort_date_desc to "F wine doc0",
            R.id.sort_size_asc to "F doc0 wine", R.id.sort_size_desc to "wine doc0 F")) {
            idleFor(Duration.ofSeconds(1))
            f.iv_sort.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
            assertEquals(want, names(f).joinToString(" "))
        }
        val xs = listOf(item("b", 2, bytes = 5), item("C", 3, bytes = 1), item("a", 1, bytes = 50))
        fun by(c: Comparator<in FileItem>) = xs.sortedWith(c).joinToString("") { it.name }
        assertEquals(listOf("Cab", "baC", "abC", "Cba", "Cba", "abC"), listOf(by(SortByNameComparator()), by(SortByNameDescComparator()),
            by(SortByModifiedTimeComparator()), by(SortByModifiedTimeDescComparator()), by(SortBySizeComparator()), by(ItemNameComparator<FileItem>())))
    }

    /** Selector, more dialog (multi-select), select all and cancel switch the bars; share hands the selected images to a chooser. */
    @Test
    fun selectAndShare() {
        val f = files()
        f.rv_document.click(2, R.id.item_selecotor)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(f.ly_top, f.ly_top_file, f.ly_buttom_action, f.tv_rename).map { it.visibility })
        f.rv_document.click(1, R.id.item_selecotor)
        assertEquals(View.GONE, f.tv_rename.visibility)
        f.tv_share.performClick()
        val chooser = started(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(2, send.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        assertEquals(listOf(false, false, false), f.adapter.data.map { it.isChecked })
        assertEquals(View.VISIBLE, f.ly_top.visibility)
        f.rv_document.click(0, R.id.itemfoldmore)
        val more = f.childFragmentManager.findFragmentByTag("moreFoldDialog")!!
        more.requireView().findViewById<View>(R.id.tv_multi_select).performClick()
        idle()
        assertEquals(listOf(true, false, false), f.adapter.data.map { it.isChecked })
        assertEquals(View.VISIBLE, f.ly_buttom_action.visibility)
        f.tv_all_selector.performClick()
        assertEquals(listOf(true, true, true), f.adapter.data.map { it.isChecked })
        f.tv_cancel.performClick()
        assertEquals(listOf(false, false, false), f.adapter.data.map { it.isChecked })
        assertEquals(View.GONE, f.ly_buttom_action.visibility)
    }

    /** Rename at level 0 (more dialog), 1 and 2 (selection bar) writes the name into the row or the right parent JSON. */
    @Test
    fun renameAtEachLevel() {
        val f = files()
        f.rv_document.click(0, R.id.itemfoldmore)
        f.childFragmentManager.findFragmentByTag("moreFoldDialog")!!.requireView().findViewById<View>(R.id.tv_operation_rename).performClick()
        dialog("G")
        f.rv_document.click(0)
        f.rv_document.click(0, R.id.item_selecotor)
        f.tv_rename.performClick()
        dialog("one")
        f.rv_document.click(1)
        f.rv_document.click(0, R.id.item_selecotor)
        f.tv_rename.performClick()
        dialog("two")
        val l1 = kids(tree()["G"]!!.children)
        assertEquals(listOf("S", "one"), l1.map { it.name }.sorted())
        assertEquals("two", kids(l1.first { it.name == "S" }.children).single().name)
        assertEquals(listOf("G", "doc0", "wine"), tree().keys.sorted())
    }

    /** Delete asks first, then removes the selected row at level 0, or from the right parent JSON at levels 1 and 2. */
    @Test
    fun deleteAtEachLevel() {
        val f = files()
        f.rv_document.click(2, R.id.item_selecotor)
        f.tv_delete.performClick()
        dialog()
        assertEquals(listOf("F", "wine"), names(f))
        f.rv_document.click(0)
        f.rv_document.click(1)
        f.rv_document.click(0, R.id.item_selecotor)
        f.tv_delete.performClick()
        dialog()
        f.tv_back_level.performClick()
        f.rv_document.click(0, R.id.item_selecotor)
        f.tv_delete.performClick()
        dialog()
        assertEquals(listOf("S"), names(f))
        assertEquals(listOf("F", "wine"), tree().keys.sorted())
        val s = kids(tree()["F"]!!.children).single()
        assertEquals(listOf("S", null), listOf(s.name, kids(s.children).firstOrNull()))
    }

    /** Add folder makes a DB row at the top level and a child in the open folder's JSON at level 1. */
    @Test
    fun addFolder() {
        val f = files()
        f.iv_add_fold.performClick()
        dialog("top")
        assertEquals("top", names(f)[0])
        assertEquals(true, tree()["top"]!!.isFolder)
        f.rv_document.click(1)
        f.iv_add_fold.performClick()
        dialog("inner")
        assertEquals(true, kids(tree()["F"]!!.children).first { it.name == "inner" }.isFolder)
        assertEquals(3, names(f).size)
    }

    private fun search(f: FileBrowserFragment, word: String): FileSearchActivity {
        f.iv_search.performClick()
        f.et_search_content.setText(word)
        f.et_search_content.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return Robolectric.buildActivity(FileSearchActivity::class.java, started(main)).setup().get()
    }

    /** An empty keyword shows the toast; a keyword finds names over three levels, hits open their screens, refresh reruns it. */
    @Test
    fun searchFindsAndOpens() {
        val f = files()
        f.iv_search.performClick()
        assertEquals(View.VISIBLE, f.ly_search.visibility)
        f.et_search_content.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        val s = search(f, "doc")
        assertEquals(listOf("doc0", "doc2", "doc1"), s.items.map { it.name })
        val rv = s.findViewById<RecyclerView>(R.id.rv_document)
        rv.click(0)
        assertEquals(tree()["doc0"]!!.id, started(s).getIntExtra("id", -1))
        rv.click(2)
        var next = started(s)
        assertEquals(PhotoDetailActivity::class.java.name, next.component!!.className)
        assertEquals(tree()["F"]!!.id, next.getIntExtra("id", -1))
        rv.click(1)
        assertEquals(PhotoListActivity::class.java.name, started(s).component!!.className)
        db.insert(item("doc3", 5000))
        s.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.sry_content).autoRefresh()
        idleFor(Duration.ofSeconds(3))
        assertEquals(4, s.items.size)
    }

    /** Search hits are renamed (row or parent JSON), shared and deleted at levels 0, 1 and 2. */
    @Test
    fun searchEditsHits() {
        val s = search(files(), "doc")
        val rv = s.findViewById<RecyclerView>(R.id.rv_document)
        for (i in 0..2) {
            rv.click(i, R.id.item_selecotor)
            s.findViewById<View>(R.id.tv_rename).performClick()
            dialog("doc-$i")
            rv.click(i, R.id.item_selecotor)
        }
        var f = tree()["F"]!!
        assertEquals(listOf("S", "doc-2"), kids(f.children).map { it.name })
        assertEquals("doc-1", kids(kids(f.children)[0].children).single().name)
        assertEquals(true, tree().containsKey("doc-0"))
        s.findViewById<View>(R.id.tv_all_selector).performClick()
        s.findViewById<View>(R.id.tv_share).performClick()
        assertEquals(3, started(s).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        s.findViewById<View>(R.id.tv_all_selector).performClick()
        s.findViewById<View>(R.id.tv_delete).performClick()
        dialog()
        assertEquals(listOf("F", "wine"), tree().keys.sorted())
        f = tree()["F"]!!
        assertEquals(listOf("S"), kids(f.children).map { it.name })
        assertEquals(0, kids(kids(f.children)[0].children).size)
        assertEquals(0, s.items.size)
    }

    /** PhotoListActivity, opened by a type 3 row, shows the Photo's name and pages. */
    @Test
    fun photoListShowsPages() {
        val f = files()
        f.rv_document.click(1)
        val a = Robolectric.buildActivity(PhotoListActivity::class.java, started(main)).setup().get()
        idleFor(Duration.ofMillis(50))
        assertEquals("wine", a.findViewById<TextView>(R.id.tv_list_title).text.toString())
        assertEquals(1, a.findViewById<RecyclerView>(R.id.rv_pages).childCount)
    }
}
