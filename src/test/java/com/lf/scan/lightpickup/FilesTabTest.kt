/*
 * Exercises the file browser tab and the search screen over a small tree seeded into FileDatabase:
 * doc0, wine and folder F at the top, doc1 and folder S inside F, and doc2 inside S. Folder
 * contents are stored as Gson JSON in children, and pages as JSON paths to real files whose byte
 * sizes drive the size sorts. files() seeds the tree, starts MainActivity and switches to the
 * second tab, so every test calls it first. Assertions compare compact strings: names in adapter
 * order, the bracketed tree from tree(), and the started screen rendered by Intent.to().
 */
package com.lf.scan.lightpickup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.View.*
import android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repository.camera.FileDatabase
import com.galrarel.aqzmsk.feedback.*
import com.google.gson.Gson
import com.model.bean.Photo
import com.obmeren.app.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import core.data.model.FileItem
import kotlinx.android.synthetic.main.duod_layout_file.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import java.io.File
import java.time.Duration.ofMillis

class FilesTabTest : AppTest() {
    /**
     * Lazy, so the database is opened only once the test application exists.
     */
    val db by lazy { FileDatabase(app) }
    lateinit var main: MainActivity
    /**
     * The row's selection checkbox id, used by tap, del and the search tests.
     */
    val sel = R.id.item_selecotor

    /**
     * ts sets both timestamp and modifiedTime, so date sorts follow it. Passing k makes a folder
     * from serialized children; otherwise one image file of b bytes is written and referenced.
     */
    fun doc(n: String, ts: Long, lv: Int = 0, t: Int = 2, k: List<FileItem>? = null, b: Int = 10) = FileItem().apply {
        name = n; timestamp = ts; modifiedTime = ts; level = lv; type = t
        if (k != null) { isFolder = true; children = Gson().toJson(k) }
        else imagePaths = Gson().toJson(listOf(File(app.filesDir, "$n.jpg").apply { writeBytes(ByteArray(b)) }.path))
    }

    fun files(): FileBrowserFragment {
        // doc2 is type 4 at level 2, and wine is type 3 with a 30-byte page, the largest in the
        // tree.
        listOf(doc("doc0", 1000), doc("wine", 2000, t = 3, b = 30),
            doc("F", 3000, k = listOf(doc("S", 3100, 1, k = listOf(doc("doc2", 3110, 2, 4))), doc("doc1", 3200, 1))))
            .forEach { db.insert(it) }
        // fragmentTwo is read only after the ll_two click and idle.
        main = buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("tag", "splash")).setup().get()
        main.c(R.id.ll_two); idle()
        return main.fragmentTwo!!
    }

    val FileBrowserFragment.names get() = adapter.data.joinToString(" ") { it.name }
    fun RecyclerView.click(i: Int, id: Int = 0) {
        // Idles 20 ms first so rows are laid out before a view holder is looked up; id 0 clicks
        // the whole row.
        idleFor(ofMillis(20)); findViewHolderForAdapterPosition(i)!!.itemView.let { if (id == 0) it else it.findViewById(id) }.go(); idle()
    }
    /**
     * Confirms the newest dialog, first typing text into its et_content field when given; shared
     * by the rename, delete and add-folder prompts.
     */
    fun ok(text: String? = null) = getLatestDialog().run {
        if (text != null) findViewById<TextView>(R.id.et_content).text = text
        findViewById<View>(R.id.tv_confirm).go(); idle()
    }
    fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Renders the short screen name without "Activity", the id extra (0 when absent), then the
     * Photo's name, level and id, e.g. "PhotoList 0 wine 0 2000".
     */
    fun Intent.to() = component!!.shortClassName.substringAfterLast('.').removeSuffix("Activity") +
        getParcelableExtra<Photo>("photos")!!.run { " ${getIntExtra("id", 0)} $name $level $id" }
    /**
     * Database id of a top-level item by name; throws if no item has that name.
     */
    fun id(n: String) = db.queryAll().first { it.name == n }.id
    fun show(l: List<FileItem>): String = l.joinToString(" ") {
        // Recursively decodes each folder's children JSON, treating null as empty, so nested
        // folders print as name[...].
        it.name + if (it.isFolder) "[" + show(Gson().fromJson(it.children ?: "[]", Array<FileItem>::class.java).toList()) + "]" else ""
    }
    fun tree() = show(db.queryAll())
    /**
     * The started intent wraps the real share intent in EXTRA_INTENT; this counts the URIs it
     * carries.
     */
    fun streams(i: Intent) = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size
    fun View.go() = performClick()
    fun Activity.c(id: Int) = findViewById<View>(id).go()
    fun FileBrowserFragment.tap(i: Int, id: Int = 0) = rv_document.click(i, id)
    /**
     * Selects row i, presses delete and confirms the prompt.
     */
    fun FileBrowserFragment.del(i: Int) { tap(i, sel); tv_delete.go(); ok() }
    fun FileBrowserFragment.more(id: Int) {
        // Opens row 0's more menu and clicks the given option inside the moreFoldDialog fragment.
        tap(0, R.id.itemfoldmore); childFragmentManager.findFragmentByTag("moreFoldDialog")!!.requireView().findViewById<View>(id).go(); idle()
    }

    /** Newest first, levels 0-1-2 and back, rows open their screens, refresh. */
    @Test
    fun browse() {
        val f = files()
        // Newest first: F (3000), wine (2000), doc0 (1000).
        assertEquals("F wine doc0", f.names)
        f.tap(0)
        // Inside F, doc1 (3200) precedes S (3100), and the back button appears.
        assertEquals("doc1 S" to VISIBLE, f.names to f.tv_back_level.visibility)
        f.tap(1)
        // At level 2 the add-folder button is gone.
        assertEquals("doc2" to GONE, f.names to f.iv_add_fold.visibility)
        f.tv_back_level.go()
        f.tap(0)
        // A document inside a folder opens detail with the top folder's id in the id extra; a
        // top-level document carries its own id.
        assertEquals("PhotoDetail ${id("F")} doc1 1 3200", next(main).to())
        f.tv_back_level.go()
        f.tap(2)
        assertEquals("PhotoDetail ${id("doc0")} doc0 0 1000" to GONE, next(main).to() to f.tv_back_level.visibility)
        f.tap(1)
        // Type 3 opens the page list instead, with no id extra; its one page gives one row.
        val l = buildActivity(PhotoListActivity::class.java, next(main).also { assertEquals("PhotoList 0 wine 0 2000", it.to()) }).setup().get()
        idleFor(ofMillis(50))
        assertEquals("wine" to 1, l.findViewById<TextView>(R.id.tv_list_title).text.toString() to l.findViewById<RecyclerView>(R.id.rv_pages).childCount)
        db.insert(doc("new", 4000))
        f.sry_content.autoRefresh()
        // Three seconds let the refresh load and finish before the names are read.
        idleFor(ofMillis(3000))
        assertEquals("new F wine doc0", f.names)
    }

    /** Sort menu -> modes; comparators order as named. */
    @Test
    fun sort() {
        val f = files()
        // Name ascending puts capital F before lowercase names. Size ascending puts folder F
        // first, then doc0 (10 bytes) and wine (30).
        for ((id, w) in listOf(R.id.sort_name_asc to "F doc0 wine", R.id.sort_name_desc to "wine doc0 F",
            R.id.sort_date_asc to "doc0 wine F", R.id.sort_date_desc to "F wine doc0",
            R.id.sort_size_asc to "F doc0 wine", R.id.sort_size_desc to "wine doc0 F")) {
            // Waits 600 ms between rounds so the previous round's dialog and list update have
            // settled.
            idleFor(ofMillis(600))
            f.iv_sort.go()
            getLatestDialog().findViewById<View>(id).go()
            assertEquals(w, f.names)
        }
        val xs = listOf(doc("b", 2, b = 5), doc("C", 3, b = 1), doc("a", 1, b = 50))
        // With a(1, 50 bytes), b(2, 5 bytes) and C(3, 1 byte): name asc gives Cab, name desc baC,
        // time asc abC, time desc Cba, size asc Cba, and ItemNameComparator gives abC, ignoring
        // case.
        assertEquals("Cab baC abC Cba Cba abC", listOf<Comparator<in FileItem>>(SortByNameComparator(), SortByNameDescComparator(), SortByModifiedTimeComparator(),
            SortByModifiedTimeDescComparator(), SortBySizeComparator(), ItemNameComparator<FileItem>())
            .joinToString(" ") { c -> xs.sortedWith(c).joinToString("") { it.name } })
    }

    @Test
    fun selectAndShare() {
        val f = files()
        // Writes each row's checked state as x or -, then the top bar, bottom action bar and
        // rename button as v when shown or g otherwise.
        fun state() = f.adapter.data.joinToString("") { if (it.isChecked) "x" else "-" } +
            listOf(f.ly_top, f.ly_buttom_action, f.tv_rename).joinToString("") { if (it.isShown) "v" else "g" }
        f.tap(2, sel)
        // One selection shows the action bar and rename; a second hides rename, so renaming takes
        // exactly one item.
        assertEquals("--xgvv", state())
        f.tap(1, sel)
        assertEquals("-xxgvg", state())
        f.tv_share.go()
        // Sharing two items also leaves selection mode.
        assertEquals(2 to "---vgg", streams(next(main)) to state())
        f.more(R.id.tv_multi_select)
        // Multi-select from the more menu starts with row 0 checked.
        assertEquals("x--gvg", state())
        f.tv_all_selector.go()
        assertEquals("xxxgvg", state())
        f.tv_cancel.go()
        assertEquals("---vgg", state())
    }

    @Test
    fun renameAtEachLevel() {
        val f = files()
        f.more(R.id.tv_operation_rename)
        ok("G")
        // Round 0 opens G and renames doc1 to n0; round 1 opens S, row 1 in G, and renames doc2 to
        // n1, with tree order kept.
        for (i in 0..1) {
            f.tap(i)
            f.tap(0, sel)
            f.tv_rename.go()
            ok("n$i")
        }
        assertEquals("doc0 wine G[n0 S[n1]]", tree())
    }

    @Test
    fun deleteAtEachLevel() {
        val f = files()
        // Row 2 is doc0, the oldest top-level item.
        f.del(2)
        assertEquals("F wine", f.names)
        f.tap(0)
        f.tap(1)
        // Inside S, deleting doc2 empties it; back in F, row 0 is doc1, so only S remains.
        f.del(0)
        f.tv_back_level.go()
        f.del(0)
        assertEquals("S" to "wine F[S[]]", f.names to tree())
    }

    @Test
    fun addFolder() {
        val f = files()
        f.iv_add_fold.go()
        ok("top")
        assertEquals("top F wine doc0", f.names)
        f.tap(1)
        f.iv_add_fold.go()
        ok("in")
        // The new folder is listed first in F but stored after F's existing children, just as top
        // sits after the seeded top-level items.
        assertEquals("in doc1 S" to "doc0 wine F[doc1 S[doc2] in[]] top[]", f.names to tree())
    }

    fun search(f: FileBrowserFragment): FileSearchActivity {
        f.iv_search.go()
        // The keyword doc matches names at all three levels.
        f.et_search_content.run { setText("doc"); onEditorAction(IME_ACTION_SEARCH) }
        return buildActivity(FileSearchActivity::class.java, next(main)).setup().get()
    }

    /** Empty keyword toast; hits over three levels open; typed search; refresh reruns the intent keyword, drawn once. */
    @Test
    fun searchFindsAndOpens() {
        val f = files()
        f.iv_search.go()
        f.et_search_content.onEditorAction(IME_ACTION_SEARCH)
        // An empty keyword raises a toast and keeps the search bar visible.
        assertEquals("搜索内容不能为空" to VISIBLE, org.robolectric.shadows.ShadowToast.getTextOfLatestToast() to f.ly_search.visibility)
        val a = search(f)
        val rv = a.findViewById<RecyclerView>(R.id.rv_document)
        assertEquals("doc0 doc2 doc1", a.items.joinToString(" ") { it.name })
        // doc2 (type 4) opens a page list with no id extra, and doc1 opens detail with F's id, as
        // from the tab.
        assertEquals(listOf("PhotoDetail ${id("doc0")} doc0 0 1000", "PhotoList 0 doc2 0 3110", "PhotoDetail ${id("F")} doc1 1 3200"), (0..2).map { rv.click(it); next(a).to() })
        a.findViewById<TextView>(R.id.et_search_content).run { text = "doc1"; onEditorAction(IME_ACTION_SEARCH) }
        assertEquals("doc1", a.items.joinToString(" ") { it.name })
        var draws = 0
        // Counts onChanged notifications raised by the refresh alone.
        a.getAdapter().registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { draws++ } })
        db.insert(doc("doc3", 5000))
        a.findViewById<SmartRefreshLayout>(R.id.sry_content).autoRefresh()
        idleFor(ofMillis(3000))
        // Refresh reruns the intent's keyword doc, not the typed doc1, so the new doc3 gives four
        // hits in a single change notification.
        assertEquals(4 to 1, a.items.size to draws)
    }

    @Test
    fun searchEditsHits() {
        val s = search(files())
        val rv = s.findViewById<RecyclerView>(R.id.rv_document)
        for (i in 0..2) {
            rv.click(i, sel)
            s.c(R.id.tv_rename)
            ok("d$i")
            // Clicking the checkbox again deselects the row, so each round renames one item only.
            rv.click(i, sel)
        }
        // Hits were doc0, doc2 and doc1 in that order, so they became d0, d1 and d2 in place.
        assertEquals("d0 wine F[S[d1] d2]", tree())
        s.c(R.id.tv_all_selector)
        s.c(R.id.tv_share)
        assertEquals(3, streams(next(s)))
        s.c(R.id.tv_all_selector)
        s.c(R.id.tv_delete)
        ok()
        // Deleting every hit empties the search list and leaves S with no children.
        assertEquals("wine F[S[]]" to 0, tree() to s.items.size)
    }
}
