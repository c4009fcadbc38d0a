/*
 * Searches stored scan files by name and lets the user open, share, delete or rename the matches.
 * search asks PhotoViewModel for the whole file list, and applySearchResult walks it up to two
 * folder levels deep. It keeps the full list in sourceItems and the flattened name matches in
 * items, which the adapter shows. Nested entries live as JSON strings in each folder's children
 * field, so every edit of a level 1 or 2 hit finds its folder by timestamp, rewrites that JSON and
 * saves the top-level folder through updateFile. Checking rows on the adapter drives the top and
 * bottom action bars, and each action clears the selection when done.
 */
package com.galrarel.aqzmsk.feedback

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jdksj.wiaosk.FileListAdapter
import com.lf.scan.lightpickup.R
import com.ixletra.dialog.ActionBottomDialog
import com.model.bean.Photo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obmeren.app.base.BaseVmActivity
import com.bramerel.detail.PhotoDetailActivity
import com.norvalin.docscan.PhotoViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.ArrayList
import core.data.model.FileItem
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import core.common.util.ExportUtil
import common.base.util.PrefsStore
import app.common.util.ToastUtils
import appbase.common.utils.StatusBarUtils
import app.ui.dialog.MessageDialog
import common.ui.dialog.InputDialog

/**
 * Implements OnRefreshListener so a pull on the refresh layout calls onRefresh, which reruns the
 * search.
 */
class FileSearchActivity : BaseVmActivity<PhotoViewModel>(), OnRefreshListener {
    /**
     * Created on the first delete click and reused; its callback is replaced on every click.
     */
    internal var confirmDialog: MessageDialog? = null
    /**
     * Created on the first rename with that row's name and reused; showRenameDialog refreshes its
     * text on each call.
     */
    internal var renameDialog: InputDialog? = null
    private val adapterLazy = lazy { FileListAdapter(this) }

    /**
     * Whole top-level list from the last query; level 1 and 2 entries are only reachable by
     * parsing its children JSON.
     */
    internal var sourceItems: List<FileItem> = mutableListOf()
    /**
     * Flattened name matches from all three levels, in adapter order; positions from adapter
     * callbacks index into this list.
     */
    internal var items: MutableList<FileItem> = mutableListOf()
    /**
     * Search text from the launching intent; typed searches do not change it, so onResume and
     * onRefresh rerun this keyword.
     */
    internal var keyword: String? = null

    /** Back button handler */
    private fun onBackClick(view: View) { finish() }
    /**
     * The rename button is hidden once two or more non-folder rows are checked, so this loop
     * usually finds a single row.
     */
    private fun onRenameClick(view: View) {
        // Loop over items, firing the rename dialog for each flagged row.
        if (items.size > 0) {
            for (item in items.indices) {
                if (items[item].isChecked() && !items[item].getImagePaths().isNullOrEmpty()) {
                    // The tag is handed on to updateFile together with the changed row.
                    showRenameDialog(item, "renmae_search_fifle")
                }
            }
        }
    }

    /** Handle item-click on the result list */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Types 3, 4 and 6 open the photo list screen; every other type opens the detail screen
        // with the id of the top-level row that holds the hit.
        if (items[position].type != 3 && items[position].type != 4 && items[position].type != 6) {
            if (!items[position].getImagePaths().isNullOrEmpty()) {
                val picList = mutableListOf<String>()
                val type = object : TypeToken<List<String>>() {}.type
                // imagePaths holds a JSON array of path strings, parsed into the list given to
                // Photo.
                for (i in Gson().fromJson<List<String>>(items[position].getImagePaths(), type)) {
                    picList.add(i)
                }

                // getTimestamp()!! throws if the row has no timestamp, so every row reaching here
                // needs one.
                val photo = Photo(
                    picList,
                    getType(items[position].type),
                    items[position].getName(),
                    items[position].getContent(),
                    items[position].getLevel(),
                    items[position].getTimestamp()!!
                )

                // Stays 0 when no folder holding the hit is found.
                var id = 0

                // Level 0 hits are top-level rows and pass their own id; nested hits pass the id
                // of the top-level folder, found by matching timestamps.
                if (items[position].getLevel() == 0) {
                    id = items[position].getId()
                } else if (items[position].getLevel() == 1) {
                    // Find the folder whose children contain this item
                    val gson = Gson()
                    val type = object : TypeToken<List<FileItem>>() {}.type
                    for (i in sourceItems.indices) {
                        // Only rows flagged as folders are parsed for children.
                        if (!sourceItems[i].isFolder()) continue
                        if (!sourceItems[i].getChildren().isNullOrEmpty()) {
                            val itemList = gson.fromJson<List<FileItem>>(sourceItems[i].getChildren(), type)
                            if (itemList.size > 0) {
                                var j = itemList.size - 1
                                while (j >= 0) {
                                    // j is read and then decremented, so p walks from the last
                                    // child down to index 0.
                                    val p = j--
                                    if (itemList[p].getTimestamp() == items[position].getTimestamp()) {
                                        id = sourceItems[i].getId()
                                        // break leaves only this while loop; the for loop keeps
                                        // scanning later folders, so the last folder with a
                                        // matching timestamp sets id.
                                        break
                                    }
                                }
                            }
                        }
                    }
                } else if (items[position].getLevel() == 2) {
                    // Find the top-level folder whose sub-folder contains this item
                    val gson = Gson()
                    val type = object : TypeToken<List<FileItem>>() {}.type
                    for (i in sourceItems.indices) {
                        if (!sourceItems[i].isFolder()) continue
                        if (!sourceItems[i].getChildren().isNullOrEmpty()) {
                            val bankList = gson.fromJson<List<FileItem>>(sourceItems[i].getChildren(), type)
                            if (bankList.size > 0) {
                                for (ii in bankList.indices) {
                                    if (!bankList[ii].isFolder()) continue
                                    if (!bankList[ii].getChildren().isNullOrEmpty()) {
                                        // Second-level children are parsed only from sub-folders
                                        // flagged as folders.
                                        val objList = gson.fromJson<List<FileItem>>(bankList[ii].getChildren(), type)
                                        var k = objList.size - 1
                                        while (k >= 0) {
                                            val q = k--
                                            if (objList[q].getTimestamp() == items[position].getTimestamp()) {
                                                // The id recorded is the top-level folder's, not the
                                                // sub-folder's; as above, break ends only this while
                                                // loop.
                                                id = sourceItems[i].getId()
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Photo goes in as an extra, so it has to be Parcelable or Serializable for
                // putExtra to accept it.
                startActivity(
                    Intent(this, PhotoDetailActivity::class.java)
                        .putExtra("id", id)
                        .putExtra("photos", photo)
                )
            }
        } else {
            // Rows without image paths open nothing here, but selection is still cleared below.
            if (!items[position].getImagePaths().isNullOrEmpty()) {
                val photoList = mutableListOf<String>()
                val type = object : TypeToken<List<String>>() {}.type
                for (i in Gson().fromJson<List<String>>(items[position].getImagePaths(), type)) {
                    photoList.add(i)
                }
                val photo = Photo(
                    photoList,
                    getType(items[position].type),
                    items[position].getName(),
                    items[position].getContent(),
                    0,
                    items[position].getTimestamp()!!
                )
                // The list screen gets only the Photo, with its level fixed to 0.
                startActivity(Intent(this, PhotoListActivity::class.java).putExtra("photos", photo))
            }
        }

        // Runs whether or not a screen was opened, so a tap always leaves selection mode.
        getAdapter().selectAll(false)
        (findViewById<View>(R.id.ly_buttom_action) as LinearLayout).visibility = View.GONE
        (findViewById<View>(R.id.ly_top_file) as LinearLayout).visibility = View.GONE
    }

    /** Cancel selection mode */
    private fun onCancelClick(view: View) {
        (findViewById<View>(R.id.ly_top_file) as LinearLayout).visibility = View.GONE
        (findViewById<View>(R.id.ly_buttom_action) as LinearLayout).visibility = View.GONE
        getAdapter().selectAll(false)
    }

    /** Select-all control handler */
    private fun onSelectAllClick(view: View) {
        // Relies on the adapter setting each row's checked flag, which the count below reads from
        // items.
        getAdapter().selectAll(true)
        var selectCount = 0
        for (i in items.indices) {
            if (items[i].isChecked() && !items[i].isFolder()) selectCount++
        }
        // Two or more checked files hide rename, the same rule the per-row toggle handler applies.
        if (selectCount > 1) {
            (findViewById<View>(R.id.tv_rename) as TextView).visibility = View.GONE
        }
    }

    /** Close button handler */
    private fun onCloseClick(view: View) { finish() }

    /** Delete selected items */
    private fun onDeleteClick(view: View) {
        // Built once; the callback below is set on every click so it works on the current lists.
        if (confirmDialog == null) {
            confirmDialog = MessageDialog(this, "温馨提示", "确定删除该文件吗？", true)
        }
        confirmDialog!!.setCallback(object : MessageDialog.Callback {
            override fun onConfirm() {
                if (items.size > 0) {
                    // The bottom dialog is shown before any deletion; the observer below dismisses
                    // it once the view model posts a message.
                    showMoreDialog()
                    // Walk backwards so removals keep the remaining indices valid
                    for (i in items.size - 1 downTo 0) {
                        if (items[i].isChecked()) {
                            if (!items[i].getImagePaths().isNullOrEmpty()) {
                                // True when every row after i has already been removed: with the
                                // last three rows checked and all found, it holds for each of the
                                // three.
                                if (i == items.size - 1) {
                                    showMoreDialog()
                                }
                                if (items[i].getLevel() == 0) {
                                    // The tag goes to the view model and is compared against
                                    // keyEventMessage in the observer below.
                                    getViewModel().deleteFile(items[i], "search_deleta_fifle")
                                    items.removeAt(i)
                                } else if (items[i].getLevel() == 1) {
                                    // Remove the item from its parent folder's children and save the folder
                                    val gson = Gson()
                                    val type = object : TypeToken<MutableList<FileItem>>() {}.type
                                    var found = false
                                    // Labelled so that a match moves on to the next top-level
                                    // folder, so every folder holding the timestamp is edited and
                                    // saved.
                                    outer@ for (j in sourceItems.indices) {
                                        if (sourceItems[j].isFolder() && !sourceItems[j].getChildren().isNullOrEmpty()) {
                                            // Parsed as a mutable list so the match can be removed
                                            // before re-serializing.
                                            val childDatas = gson.fromJson<MutableList<FileItem>>(sourceItems[j].getChildren(), type)
                                            if (childDatas.size > 0) {
                                                for (d in childDatas.size - 1 downTo 0) {
                                                    Log.v(
                                                        "测试",
                                                        "childDatas : " + childDatas.size + "  d :" + d + "-----datas:" +
                                                            items.size + "  i" + i
                                                    )
                                                    if (childDatas[d].getTimestamp() == items[i].getTimestamp()) {
                                                        childDatas.removeAt(d)
                                                        // The folder's children JSON is rewritten in
                                                        // sourceItems before saving, so later lookups in
                                                        // sourceItems already see the removal.
                                                        sourceItems[j].setChildren(gson.toJson(childDatas))
                                                        getViewModel().updateFile(sourceItems[j], "search_udapte_fifle")
                                                        found = true
                                                        continue@outer
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // A hit found in no folder stays in items and is not deleted.
                                    if (found) {
                                        items.removeAt(i)
                                    }
                                } else if (items[i].getLevel() == 2) {
                                    // Remove the item from a sub-folder and save both folder levels
                                    val gson = Gson()
                                    val type = object : TypeToken<MutableList<FileItem>>() {}.type
                                    var found = false
                                    for (j in sourceItems.indices) {
                                        if (sourceItems[j].isFolder() && !sourceItems[j].getChildren().isNullOrEmpty()) {
                                            // Parsed once per top-level folder, and the parsed
                                            // list is then edited for each sub-folder that
                                            // matches.
                                            val childDatas = gson.fromJson<MutableList<FileItem>>(sourceItems[j].getChildren(), type)
                                            if (childDatas.size > 0) {
                                                // continue@inner moves on to the next sub-folder
                                                // after a match, so one top-level folder can be
                                                // saved more than once.
                                                inner@ for (k in childDatas.indices) {
                                                    if (childDatas[k].isFolder() && !childDatas[k].getChildren().isNullOrEmpty()) {
                                                        val childTwoDatas = gson.fromJson<MutableList<FileItem>>(childDatas[k].getChildren(), type)
                                                        for (m in childTwoDatas.size - 1 downTo 0) {
                                                            if (childTwoDatas[m].getTimestamp() == items[i].getTimestamp()) {
                                                                childTwoDatas.removeAt(m)
                                                                childDatas[k].setChildren(gson.toJson(childTwoDatas))
                                                                // Both levels are re-serialized: the sub-folder's
                                                                // children into childDatas, then childDatas into the
                                                                // top-level folder, which is the row saved.
                                                                sourceItems[j].setChildren(gson.toJson(childDatas))
                                                                getViewModel().updateFile(sourceItems[j], "search_udapte_fifle")
                                                                found = true
                                                                continue@inner
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (found) {
                                        items.removeAt(i)
                                    }
                                }
                                // A new observer is attached for each deleted row; each one hides
                                // the action bars and dismisses moreDialog on any non-null
                                // message.
                                val data: LiveData<String> = getViewModel().keyEventMessage
                                data.observe(this@FileSearchActivity, Observer<String> { s ->
                                    if (s != null) {
                                        if (s == "search_deleta_fifle" || s == "search_udapte_fifle") {
                                            // Sets the isrefresh preference; the adapter is
                                            // redrawn because rows were removed from items above.
                                            PrefsStore.put("isrefresh", true)
                                            getAdapter().notifyDataSetChanged()
                                        }
                                        (findViewById<View>(R.id.ly_top_file) as LinearLayout).visibility = View.GONE
                                        (findViewById<View>(R.id.ly_buttom_action) as LinearLayout).visibility = View.GONE
                                        if (moreDialog != null) moreDialog!!.dismiss()
                                    }
                                })
                            }
                        }
                    }
                }
            }
        })

        // Message and title are set again after show on every click.
        confirmDialog!!.show()
        confirmDialog!!.setMessage("确定删除该文件吗？")
        confirmDialog!!.setTitle("温馨提示")
    }

    /** Apply the keyword search result */
    private fun applySearchResult(s: String?, list: List<FileItem>?) {
        // A null list leaves the previous results on screen.
        if (list != null) {
            sourceItems = list
            // A new list each time, so earlier results are not mixed in.
            items = ArrayList()

            if (list.size > 0) {
                val gson = Gson()
                val type = object : TypeToken<List<FileItem>>() {}.type
                for (i in list.indices) {
                    // Case-sensitive substring test on the name. For s = "ab", a folder A holding
                    // file "xab" and folder B with child "ab2" adds "xab" and "ab2", but never A
                    // itself.
                    if (!list[i].isFolder() && list[i].getName().contains(s.toString())) {
                        this.items.add(list[i])
                    } else if (!list[i].getChildren().isNullOrEmpty()) {
                        // A non-folder whose name doesn't match still has its children parsed if
                        // it has any.
                        val sources = gson.fromJson<List<FileItem>>(list[i].getChildren(), type)
                        for (j in sources.indices) {
                            if (!sources[j].isFolder() && sources[j].getName().contains(s.toString())) {
                                this.items.add(sources[j])
                            } else if (!sources[j].getChildren().isNullOrEmpty()) {
                                val list1 = gson.fromJson<List<FileItem>>(sources[j].getChildren(), type)
                                for (k in list1.indices) {
                                    // Third-level entries are added on the name alone, folder or
                                    // not, and nothing deeper is searched.
                                    if (list1[k].getName().contains(s.toString())) this.items.add(list1[k])
                                }
                            }
                        }
                    }
                }
                (findViewById<View>(R.id.sry_content) as SmartRefreshLayout).finishRefresh()
            }

            // Runs even for an empty list, so the empty view set in initView appears.
            getAdapter().setNewInstance(this.items)
        }
    }

    /** Share selected items */
    private fun onShareClick(view: View) {
        // Every path of every checked row becomes one File.
        val fileList = mutableListOf<File>()
        if (items.size > 0) {
            for (item in items) {
                if (item.isChecked()) {
                    if (!item.getImagePaths().isNullOrEmpty()) {
                        val type = object : TypeToken<List<String>>() {}.type
                        for (i in Gson().fromJson<List<String>>(item.getImagePaths(), type)) {
                            fileList.add(File(i))
                        }
                    }
                }
            }
        }

        // Called even when no files were collected.
        ExportUtil.shareFiles(this, fileList)
        getAdapter().selectAll(false)
        (findViewById<View>(R.id.ly_buttom_action) as LinearLayout).visibility = View.GONE
        (findViewById<View>(R.id.ly_top_file) as LinearLayout).visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        PrefsStore.put("isFirst", true)
    }

    override fun initData() {}

    override fun getLayoutId(): Int { return R.layout.activity_file_search }

    override fun onResume() {
        super.onResume()
        // Reruns the intent keyword each time the screen returns, so the list is rebuilt from the
        // current stored files.
        search()
    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsStore.put("isFirst2", true)
        val intent = getIntent()
        if (intent != null) {
            keyword = intent.getStringExtra("keyword")
        }

        (findViewById<SmartRefreshLayout>(R.id.sry_content)).setEnableRefresh(true)
        (findViewById<SmartRefreshLayout>(R.id.sry_content)).setOnRefreshListener(this)
        StatusBarUtils.fitStatusBar(this, findViewById<View>(R.id.ly_search) as LinearLayout)

        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        // 取消按钮
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { onCloseClick(it) }
        // 取消编辑按钮
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelClick(it) }
        // 全选按钮
        findViewById<TextView>(R.id.tv_all_selector).setOnClickListener { onSelectAllClick(it) }
        // 搜索输入框监听
        findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var id = false
                // 3 is EditorInfo.IME_ACTION_SEARCH; returning true only for it marks the search
                // key as handled, even when the text is blank.
                if (actionId == 3) {
                    if (v!!.text.toString().trim().toString().isNotEmpty()) {
                        // The trimmed text is searched but not stored in keyword.
                        search(v.text.toString().trim().toString())
                    } else {
                        ToastUtils.showToast("搜索内容不能为空")
                    }
                    id = true
                }
                return id
            }
        })

        // add click action
        (findViewById<View>(R.id.tv_share) as TextView).setOnClickListener(View.OnClickListener { onShareClick(it) })
        (findViewById<View>(R.id.tv_delete) as TextView).setOnClickListener(View.OnClickListener { onDeleteClick(it) })
        (findViewById<View>(R.id.tv_rename) as TextView).setOnClickListener(View.OnClickListener { onRenameClick(it) })
        findViewById<RecyclerView>(R.id.rv_document).apply {
            adapter = this@FileSearchActivity.getAdapter()
        }
        // Shown by the adapter while the result list is empty.
        val headerView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null)
        getAdapter().setEmptyView(headerView)

        getAdapter().setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.item_selecotor) {
                    // After toggling, checked non-folder rows are counted: 1 shows rename, 2 or
                    // more hide it, and 0 hides both action bars.
                    getAdapter().toggleSelect(position)

                    var index = 0
                    for (i in items.indices) {
                        if (items[i].isChecked() && !items[i].isFolder()) index++
                    }
                    if (index >= 2) (findViewById<View>(R.id.tv_rename) as TextView).visibility = View.GONE
                    else (findViewById<View>(R.id.tv_rename) as TextView).visibility = View.VISIBLE

                    if (index == 0) {
                        (findViewById<View>(R.id.ly_buttom_action) as LinearLayout).visibility = View.GONE
                        (findViewById<View>(R.id.ly_top_file) as LinearLayout).visibility = View.GONE
                    } else {
                        (findViewById<View>(R.id.ly_buttom_action) as LinearLayout).visibility = View.VISIBLE
                        (findViewById<View>(R.id.ly_top_file) as LinearLayout).visibility = View.VISIBLE
                    }
                }
            }
        })

        getAdapter().setOnItemClickListener(
            { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                onItemClick(adapter, view, position)
            }
        )
    }

    /** Pull-to-refresh callback */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // finishRefresh is called right after the query starts; the results arrive later through
        // the observer set in search.
        search()
        (findViewById<View>(R.id.sry_content) as SmartRefreshLayout).finishRefresh()
        (findViewById<View>(R.id.ly_buttom_action) as LinearLayout).visibility = View.GONE
        (findViewById<View>(R.id.ly_top_file) as LinearLayout).visibility = View.GONE
    }

    /**
     * Shared between showMoreDialog and the delete observer, which dismisses it.
     */
    var moreDialog: ActionBottomDialog? = null

    /**
     * Creates the dialog on first use and shows it through the support fragment manager.
     */
    internal fun showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = ActionBottomDialog(this, 1)
        }
        moreDialog!!.show(getSupportFragmentManager())
    }

    /** Start the keyword search */
    internal fun search(s: String? = keyword) {
        // Null or empty text does nothing, leaving the current results on screen.
        if (!s.isNullOrEmpty()) {
            // A fresh holder for each search, so only this search's observer gets the result.
            getViewModel().photoDaoBeans = MutableLiveData()
            // Queried before observing; LiveData still hands its latest value to an observer that
            // attaches later.
            getViewModel().queryFileList()
            getViewModel().photoDaoBeans.observe(this) { list ->
                applySearchResult(s, list)
            }
        }
    }

    /** Lazily created list adapter */
    fun getAdapter(): FileListAdapter {
        return adapterLazy.value
    }

    override fun createViewModel(): PhotoViewModel {
        // Resolves the view model through Koin with no qualifier and no parameters.
        return getViewModel(PhotoViewModel::class, null, null)
    }

    /** Open the rename dialog for the item at the given position */
    internal fun showRenameDialog(position: Int, s: String) {
        // The dialog keeps the name from its first creation; setData after show updates it to this
        // row's name.
        if (renameDialog == null) {
            renameDialog = InputDialog(this, "重命名", content = items[position].getName())
        }
        renameDialog!!.setOnConfirmListener(object : InputDialog.Callback {
            override fun onConfirm(text: String) {
                // The name is set on the row in items first; renameIn then copies it into the
                // folder JSON by timestamp.
                items[position].setName(text)
                // Level 0 rows are saved directly; nested hits save the first top-level row whose
                // children contain the timestamp, and first throws NoSuchElementException if none
                // does.
                getViewModel().updateFile(if (items[position].getLevel() == 0) items[position] else sourceItems.first { renameIn(it, items[position]) }, s)
            }
        })
        renameDialog!!.show()
        renameDialog!!.setData("重命名", content = items[position].getName())
    }

    /** Writes a renamed level 1 or 2 hit into the children JSON that holds it (matched by timestamp); true when found. */
    private fun renameIn(folder: FileItem, hit: FileItem): Boolean {
        // Rows without children JSON cannot hold the hit.
        if (folder.getChildren().isNullOrEmpty()) return false
        val kids = Gson().fromJson<MutableList<FileItem>>(folder.getChildren(), object : TypeToken<MutableList<FileItem>>() {}.type)
        val kid = kids.find { it.getTimestamp() == hit.getTimestamp() }
        kid?.setName(hit.getName())
        // || short-circuits, so sub-folders are searched only when no direct child matched, and
        // any stops at the first one that holds the hit. For a hit in folder B inside top-level A,
        // renameIn(A) finds no direct kid and recurses into B, parsed from A's JSON. B rewrites
        // its own children, then A serializes kids with the updated B.
        val found = kid != null || kids.any { it.isFolder() && renameIn(it, hit) }
        // JSON is rewritten only along the path that held the hit.
        if (found) folder.setChildren(Gson().toJson(kids))
        return found
    }

    /**
     * Maps type codes 1 to 11 to the label passed into Photo; any other code gets the default
     * label.
     */
    private fun getType(type: Int): String {
        return when (type) {
            1 -> { "证件扫描" }
            2 -> { "文字识别" }
            3 -> { "红酒识别" }
            4 -> { "添加水印" }
            5 -> { "格式转换" }
            6 -> { "拍照翻译" }
            7 -> { "营业执照核验" }
            8 -> { "地标识别" }
            9 -> { "车型识别" }
            10 -> { "印章识别" }
            11 -> { "试卷分析" }
            else -> { "文件扫描" }
        }
    }

    @SuppressLint("SuspiciousIndentation")
    override fun initListener() {}
}
