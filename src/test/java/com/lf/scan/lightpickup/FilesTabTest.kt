package com.lf.scan.lightpickup

import android.app.Activity
import android.content.Intent
import android.content.Intent.*
import android.net.Uri
import android.view.View
import android.view.View.*
import android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.repository.camera.FileDatabase
import com.bramerel.detail.PhotoDetailActivity
import com.galrarel.aqzmsk.feedback.*
import com.google.gson.Gson
import com.model.bean.Photo
import com.obmeren.app.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import core.data.model.FileItem
import kotlinx.android.synthetic.main.duod_layout_file.*
import org.junit.Assert.assertEquals as eq
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration.ofMillis

class FilesTabTest : AppTest() {
    val db by lazy { FileDatabase(app) }
    lateinit var main: MainActivity

    fun doc(name: String, ts: Long, level: Int = 0, type: Int = 2, kids: List<FileItem>? = null, bytes: Int = 10) = FileItem().apply {
        this.name = name; timestamp = ts; modifiedTime = ts; this.level = level; this.type = type
        if (kids != null) { isFolder = true; children = Gson().toJson(kids) }
        else imagePaths = Gson().toJson(listOf(File(app.filesDir, "$name.jpg").apply { writeBytes(ByteArray(bytes)) }.path))
    }

    /** DB rows doc0, wine (type 3), F[S[doc2 (type 4)] doc1]; MainActivity's files tab open. */
    fun files(): FileBrowserFragment {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        listOf(doc("doc0", 1000), doc("wine", 2000, type = 3, bytes = 30),
            doc("F", 3000, kids = listOf(doc("S", 3100, 1, kids = listOf(doc("doc2", 3110, 2, 4))), doc("doc1", 3200, 1))))
            .forEach { db.insert(it) }
        main = buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("tag", "splash")).setup().get()
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        return main.fragmentTwo!!
    }

    val FileBrowserFragment.names get() = adapter.data.joinToString(" ") { it.name }
    fun RecyclerView.click(i: Int, id: Int = 0) {
        idleFor(ofMillis(20))
        findViewHolderForAdapterPosition(i)!!.itemView.let { if (id == 0) it else it.findViewById(id) }.performClick()
        idle()
    }
    fun ok(text: String? = null) = getLatestDialog().run {
        if (text != null) findViewById<TextView>(R.id.et_content).text = text
        findViewById<View>(R.id.tv_confirm).performClick(); idle()
    }
    fun next(a: Activity) = shadowOf(a).nextStartedActivity
    fun id(name: String) = db.queryAll().first { it.name == name }.id
    fun show(l: List<FileItem>): String = l.joinToString(" ") {
        it.name + if (it.isFolder) "[" + show(Gson().fromJson(it.children ?: "[]", Array<FileItem>::class.java).toList()) + "]" else ""
    }
    fun tree() = show(db.queryAll())
    fun streams(i: Intent) = i.getParcelableExtra<Intent>(EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(EXTRA_STREAM)!!.size
    fun Activity.c(id: Int) = findViewById<View>(id).performClick()
    fun FileBrowserFragment.tap(i: Int, id: Int = 0) = rv_document.click(i, id)
    fun FileBrowserFragment.del(i: Int) { tap(i, R.id.item_selecotor); tv_delete.performClick(); ok() }
    fun FileBrowserFragment.more(id: Int) {
        tap(0, R.id.itemfoldmore)
        childFragmentManager.findFragmentByTag("moreFoldDialog")!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** Top level newest first; folder -> level 1 -> 2 and back; documents open their screens; refresh reloads. */
    @Test
    fun browse() {
        val f = files()
        eq("F wine doc0", f.names)
        f.tap(0)
        eq("doc1 S" to VISIBLE, f.names to f.tv_back_level.visibility)
        f.tap(1)
        eq("doc2" to GONE, f.names to f.iv_add_fold.visibility)
        f.tv_back_level.performClick()
        eq("doc1 S", f.names)
        f.tap(0)
        var n = next(main)
        val p = n.getParcelableExtra<Photo>("photos")!!
        eq(listOf(PhotoDetailActivity::class.java.name, id("F"), "doc1", 1, 3200L), listOf(n.component!!.className, n.getIntExtra("id", 0), p.name, p.level, p.id))
        f.tv_back_level.performClick()
        eq(GONE, f.tv_back_level.visibility)
        f.tap(2)
        n = next(main)
        eq(id("doc0") to 1, n.getIntExtra("id", 0) to n.getParcelableExtra<Photo>("photos")!!.paths.size)
        f.tap(1)
        eq(PhotoListActivity::class.java.name, next(main).component!!.className)
        db.insert(doc("new", 4000))
        f.sry_content.autoRefresh()
        idleFor(ofMillis(3000))
        eq("new F wine doc0", f.names)
    }

    /** Each sort menu entry sets its mode and re-sorts; the comparators order as named. */
    @Test
    fun sort() {
        val f = files()
        for ((id, want) in listOf(R.id.sort_name_asc to "F doc0 wine", R.id.sort_name_desc to "wine doc0 F",
            R.id.sort_date_asc to "doc0 wine F", R.id.sort_date_desc to "F wine doc0",
            R.id.sort_size_asc to "F doc0 wine", R.id.sort_size_desc to "wine doc0 F")) {
            idleFor(ofMillis(600))
            f.iv_sort.performClick()
            getLatestDialog().findViewById<View>(id).performClick()
            eq(want, f.names)
        }
        val xs = listOf(doc("b", 2, bytes = 5), doc("C", 3, bytes = 1), doc("a", 1, bytes = 50))
        eq("Cab baC abC Cba Cba abC", listOf<Comparator<in FileItem>>(SortByNameComparator(), SortByNameDescComparator(), SortByModifiedTimeComparator(),
            SortByModifiedTimeDescComparator(), SortBySizeComparator(), ItemNameComparator<FileItem>())
            .joinToString(" ") { c -> xs.sortedWith(c).joinToString("") { it.name } })
    }

    /** Selector, more dialog's multi-select, select all and cancel switch the bars; share sends the selected images. */
    @Test
    fun selectAndShare() {
        val f = files()
        fun state() = f.adapter.data.map { it.isChecked } + listOf(f.ly_top, f.ly_buttom_action, f.tv_rename).map { it.visibility }
        f.tap(2, R.id.item_selecotor)
        eq(listOf(false, false, true, GONE, VISIBLE, VISIBLE), state())
        f.tap(1, R.id.item_selecotor)
        eq(GONE, f.tv_rename.visibility)
        f.tv_share.performClick()
        eq(2, streams(next(main)))
        eq(listOf(false, false, false, VISIBLE, GONE, GONE), state())
        f.more(R.id.tv_multi_select)
        eq(listOf(true, false, false, GONE, VISIBLE), state().take(5))
        f.tv_all_selector.performClick()
        eq(listOf(true, true, true), state().take(3))
        f.tv_cancel.performClick()
        eq(listOf(false, false, false, VISIBLE, GONE), state().take(5))
    }

    /** Rename at level 0 (more dialog), 1 and 2 (selection bar) saves the row or the right parent JSON. */
    @Test
    fun renameAtEachLevel() {
        val f = files()
        f.more(R.id.tv_operation_rename)
        ok("G")
        for ((i, name) in listOf(0 to "one", 1 to "two")) {
            f.tap(i)
            f.tap(0, R.id.item_selecotor)
            f.tv_rename.performClick()
            ok(name)
        }
        eq("doc0 wine G[one S[two]]", tree())
    }

    /** Delete asks first, then removes the selected row at level 0, or from the right parent JSON at levels 1 and 2. */
    @Test
    fun deleteAtEachLevel() {
        val f = files()
        f.del(2)
        eq("F wine", f.names)
        f.tap(0)
        f.tap(1)
        f.del(0)
        f.tv_back_level.performClick()
        f.del(0)
        eq("S" to "wine F[S[]]", f.names to tree())
    }

    /** Add folder makes a DB row at the top level and a folder in the open folder's JSON at level 1. */
    @Test
    fun addFolder() {
        val f = files()
        f.iv_add_fold.performClick()
        ok("top")
        eq("top F wine doc0", f.names)
        f.tap(1)
        f.iv_add_fold.performClick()
        ok("in")
        eq("doc1 S in" to "doc0 wine F[doc1 S[doc2] in[]] top[]", f.names to tree())
    }

    fun search(f: FileBrowserFragment, word: String): FileSearchActivity {
        f.iv_search.performClick()
        f.et_search_content.setText(word)
        f.et_search_content.onEditorAction(IME_ACTION_SEARCH)
        return buildActivity(FileSearchActivity::class.java, next(main)).setup().get()
    }

    /** Empty keyword: toast; a keyword finds names over three levels, hits open their screens, refresh reruns it. */
    @Test
    fun searchFindsAndOpens() {
        val f = files()
        f.iv_search.performClick()
        f.et_search_content.onEditorAction(IME_ACTION_SEARCH)
        eq("搜索内容不能为空" to VISIBLE, ShadowToast.getTextOfLatestToast() to f.ly_search.visibility)
        val a = search(f, "doc")
        val rv = a.findViewById<RecyclerView>(R.id.rv_document)
        eq("doc0 doc2 doc1", a.items.joinToString(" ") { it.name })
        rv.click(0)
        eq(id("doc0"), next(a).getIntExtra("id", 0))
        rv.click(2)
        val n = next(a)
        eq(PhotoDetailActivity::class.java.name to id("F"), n.component!!.className to n.getIntExtra("id", 0))
        rv.click(1)
        eq(PhotoListActivity::class.java.name, next(a).component!!.className)
        db.insert(doc("doc3", 5000))
        a.findViewById<SmartRefreshLayout>(R.id.sry_content).autoRefresh()
        idleFor(ofMillis(3000))
        eq(4, a.items.size)
    }

    /** Search hits are renamed (row or parent JSON), shared and deleted at levels 0, 1 and 2. */
    @Test
    fun searchEditsHits() {
        val s = search(files(), "doc")
        val rv = s.findViewById<RecyclerView>(R.id.rv_document)
        for (i in 0..2) {
            rv.click(i, R.id.item_selecotor)
            s.c(R.id.tv_rename)
            ok("d$i")
            rv.click(i, R.id.item_selecotor)
        }
        eq("d0 wine F[S[d1] d2]", tree())
        s.c(R.id.tv_all_selector)
        s.c(R.id.tv_share)
        eq(3, streams(next(s)))
        s.c(R.id.tv_all_selector)
        s.c(R.id.tv_delete)
        ok()
        eq("wine F[S[]]" to 0, tree() to s.items.size)
    }

    /** PhotoListActivity, opened from a type 3 row, shows the Photo's name and pages. */
    @Test
    fun photoListShowsPages() {
        files().tap(1)
        val a = buildActivity(PhotoListActivity::class.java, next(main)).setup().get()
        idleFor(ofMillis(50))
        eq("wine" to 1, a.findViewById<TextView>(R.id.tv_list_title).text.toString() to a.findViewById<RecyclerView>(R.id.rv_pages).childCount)
    }
}
