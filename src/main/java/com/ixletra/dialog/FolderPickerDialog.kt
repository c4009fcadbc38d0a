/*
 * Shows a folder browser in a dialog so the user can pick where a document goes, and reports the
 * choice through SaveCallback when Save is tapped. Root folders come from the view model's file
 * list. Each folder's nested items are stored as a JSON string in its children field and decoded
 * with Gson when the folder is opened. navLevel (0 root list, 1 inside a root folder, 2 a child
 * folder chosen), together with parentIndex and childIndex, is the shared state that item clicks
 * advance, the back button rewinds, and folder creation and saving read. New root folders go
 * through insertFile and trigger a reload, while new child folders are added to the parent's
 * decoded list, re-encoded and written back with updateFile; each waits for its own tag on
 * keyEventMessage before hiding the loading dialog.
 */
package com.ixletra.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.activities.document.host.HostActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.folders.adapter.FolderAdapter
import com.lf.scan.lightpickup.R
import com.norvalin.docscan.PhotoViewModel
import core.data.model.FileItem
import common.ui.dialog.InputDialog as NameInputDialog
import common.click.util.ClickHelper
import app.common.util.ToastUtils as ToastHelper

/**
 * Dialog for choosing the folder a document is saved or moved to.
 *
 * @param hostContext the host context
 * @param viewModel source of the folder list and target of folder inserts and updates
 * @param type 2 = move mode; 1 = tapping '保存' only dismisses the dialog
 */
class FolderPickerDialog(
    val hostContext: Context,
    val viewModel: PhotoViewModel,
    val type: Int = 0
) : BaseDialogFragment() {

    /**
     * Receives the picked location. The one call site always passes the id of
     * rootFolders[parentIndex] as folderId, so receivers rely on navLevel and childIndex to tell a
     * root folder from a child folder inside it; tree is the opened root folder's full decoded
     * children list and allFiles is the decoded contents of the chosen child folder.
     */
    interface SaveCallback {
        fun onSave(
            folderId: Int,
            rootItems: List<FileItem>,
            navLevel: Int,
            parentIndex: Int,
            childIndex: Int,
            tree: List<FileItem>,
            allFiles: List<FileItem>
        )
    }

    /**
     * Optional; when null, Save still dismisses the dialog without reporting anything.
     */
    var saveCallback: SaveCallback? = null

    private var folderAdapter: FolderAdapter? = null
    private var loadingDialog: ActionBottomDialog? = null
    /**
     * Index into rootFolders of the root folder opened at level 1; it keeps its last value (0 at
     * first) after going back, and Save reads it at every level.
     */
    private var parentIndex: Int = 0
    /**
     * Holds the last loaded list unfiltered, files and folders alike.
     */
    private var allItems: List<FileItem>? = null
    /**
     * 0 shows root folders, 1 shows the folders inside rootFolders[parentIndex], 2 means a child
     * folder is chosen and the list is hidden.
     */
    private var navLevel: Int = 0
    /**
     * Index into childFolders, not into parentChildren, of the folder picked at level 1.
     */
    private var childIndex: Int = 0
    /**
     * Root-level folders only; loads append to it, so it has to be replaced with a fresh list
     * before each reload or entries would repeat.
     */
    var rootFolders: MutableList<FileItem> = ArrayList()
        private set
    /**
     * Folder entries decoded from the opened root folder's children; this is the list the adapter
     * shows at level 1.
     */
    private var childFolders: MutableList<FileItem> = ArrayList()
    /**
     * Every entry decoded from the opened root folder's children, files included; it is the list
     * re-encoded into that folder when a child folder is created, so existing files stay in the
     * stored JSON.
     */
    private var parentChildren: MutableList<FileItem> = ArrayList()
    /**
     * Every entry decoded from the chosen child folder's children, filled at level 2 and passed to
     * onSave.
     */
    private var childChildren: MutableList<FileItem> = ArrayList()

    override fun getLayoutId(): Int = R.layout.dialog_folder_picker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FolderPickerDialogStyle)
    }

    /**
     * Runs only when hosted by HostActivity. A fresh MutableLiveData replaces the old one, so it
     * starts without a value and without earlier observers. Observing after queryFileList still
     * delivers the result, because LiveData hands its latest value to an observer once the owner
     * is active, and the observer is dropped when this dialog's lifecycle is destroyed.
     */
    fun loadFolders() {
        if (hostContext is HostActivity) {
            viewModel.photoDaoBeans = MutableLiveData()
            viewModel.queryFileList()
            viewModel.photoDaoBeans.observe(this) { items ->
                onFoldersLoaded(items)
            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    /**
     * Wires the close, new-folder, save and back buttons and the item click; it uses requireView,
     * so it must run after the view exists, as it does from initView.
     */
    fun initViews() {
        rootFolders = ArrayList()
        childFolders = ArrayList()
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { view -> onCloseClick(view) }
        folderAdapter = FolderAdapter(hostContext)
        // data load
        loadFolders()

        // In move mode the starting title uses the move wording instead of the layout's default.
        if (type == 2) {
            requireView().findViewById<TextView>(R.id.tv_title).text = "移动至所有文档"
        }
        val tvNewCreate = requireView().findViewById<TextView>(R.id.tv_new_create)
        val newCreateListener: ClickHelper.ClickListener = object : ClickHelper.ClickListener {
            override fun onClick() {
                val dialog = NameInputDialog(hostContext, "新建文件夹", "新建文件夹")
                dialog.setOnConfirmListener(object : NameInputDialog.Callback {
                    override fun onConfirm(name: String) {
                        // An empty name shows a toast and leaves the navigation state and lists
                        // untouched.
                        if (name.isEmpty()) {
                            ToastHelper.showToast("文件夹名称不能为空")
                            return
                        }
                        if (hostContext is HostActivity) {
                            // At level 0 the new folder is a root item with an empty children
                            // string, which onFolderClick treats as having no children.
                            if (navLevel == 0) {
                                val folder = FileItem()
                                folder.setFolder(true)
                                folder.setName(name)
                                folder.setTimestamp(System.currentTimeMillis())
                                folder.setLevel(0)
                                folder.setChildren("")
                                showLoadingDialog()
                                viewModel.insertFile(folder, "dialog_insert")
                                // The tag passed to insertFile is what onFolderInserted matches,
                                // so other events on keyEventMessage are ignored.
                                viewModel.keyEventMessage.observe(this@FolderPickerDialog) { event -> onFolderInserted(event) }
                            } else if (navLevel == 1) {
                                // Inside a root folder the new folder is not inserted on its own:
                                // it is added to the visible childFolders and to parentChildren,
                                // and all of parentChildren is serialized into the parent's
                                // children field. For example, a parent holding one file and one
                                // folder ends up with a three-element JSON array. At level 2
                                // neither branch runs, and the button is disabled there.
                                val folder = FileItem()
                                folder.setFolder(true)
                                folder.setName(name)
                                folder.setTimestamp(System.currentTimeMillis())
                                folder.setLevel(1)
                                childFolders.add(folder)
                                parentChildren.add(folder)
                                val json = Gson().toJson(parentChildren)
                                rootFolders[parentIndex].setChildren(json)
                                showLoadingDialog()
                                // updateFile stores the parent with its rewritten children;
                                // onFolderUpdated then only redraws, because childFolders already
                                // holds the new folder.
                                viewModel.updateFile(rootFolders[parentIndex], "dialog_update")
                                viewModel.keyEventMessage.observe(this@FolderPickerDialog) { event -> onFolderUpdated(event) }
                            }
                        }
                    }
                })
                dialog.show()
            }
        }
        ClickHelper.bind(tvNewCreate, newCreateListener)
        val tvSave = requireView().findViewById<TextView>(R.id.tv_save)
        val saveListener = object : ClickHelper.ClickListener {
            override fun onClick() {
                // Type 1 closes without reporting a selection.
                if (type == 1) {
                    dismiss()
                    return
                }
                // With no root folders there is no rootFolders[parentIndex] to read, so the
                // callback is skipped but the dialog still closes. At level 0 parentIndex is
                // whichever folder was last opened, or 0.
                if (rootFolders.size >= 1) {
                    if (saveCallback != null) {
                        saveCallback!!.onSave(rootFolders[parentIndex].getId(), rootFolders, navLevel, parentIndex, childIndex, parentChildren, childChildren)
                    }
                }
                dismiss()
            }
        }
        ClickHelper.bind(tvSave, saveListener)
        val tvBack = requireView().findViewById<TextView>(R.id.tv_back_level)
        val backListener = object : ClickHelper.ClickListener {
            override fun onClick() {
                // Steps back one level per tap, and does nothing at level 0. The level-1 check
                // must come before the level-2 check: it sets navLevel to 0, so a tap at level 2
                // ends on level 1. In the reverse order, one tap would pass through both blocks
                // and jump straight to the root.
                if (navLevel == 1) {
                    requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.bg_new_create_enabled)
                    requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'所有文档'"
                    requireView().findViewById<TextView>(R.id.tv_title_tip).text = ""
                    requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
                    // Shows the root list, or the empty view when there are no root folders.
                    if (rootFolders.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                        folderAdapter!!.setNewInstance(rootFolders)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                    }
                    navLevel = 0
                }
                // Back from a chosen child folder restores the parent's title and tip, hides the
                // child tip and shows childFolders again; childIndex and childChildren keep their
                // values.
                if (navLevel == 2) {
                    requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.bg_new_create_enabled)
                    requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'" + rootFolders[parentIndex].getName() + "'"
                    requireView().findViewById<TextView>(R.id.tv_title_tip).text = rootFolders[parentIndex].getName().toString()
                    requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility = View.GONE
                    if (childFolders.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                        folderAdapter!!.setNewInstance(childFolders)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
                    }
                    navLevel = 1
                }
            }
        }
        ClickHelper.bind(tvBack, backListener)
        folderAdapter!!.setOnItemClickListener { adapter, view, position ->
            onFolderClick(adapter, view, position)
        }
    }

    /**
     * Keeps only items flagged as folders, appends them to rootFolders and hands that list to the
     * adapter; a null list changes nothing. The adapter is attached to the RecyclerView only here,
     * and only when at least one folder exists. For example, items [folder A, file x, folder B]
     * give rootFolders [A, B].
     */
    private fun onFoldersLoaded(saveFolderIndexList: List<FileItem>?) {
        if (saveFolderIndexList != null) {
            allItems = saveFolderIndexList
            for (i in saveFolderIndexList.indices) {
                if (saveFolderIndexList[i].isFolder) {
                    rootFolders.add(saveFolderIndexList[i])
                }
            }
            folderAdapter!!.setNewInstance(rootFolders)
            if (rootFolders.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.ry_save_index).adapter = folderAdapter
            }
        }
    }

    /**
     * Advances one level per click. i indexes the list the adapter shows at that moment:
     * rootFolders at level 0 and childFolders at level 1. The early return covers an empty root
     * list.
     */
    private fun onFolderClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        if (rootFolders.size <= 0) {
            return
        }
        if (navLevel == 0) {
            parentIndex = i
            navLevel = 1
            requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.bg_new_create_enabled)
            requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'" + rootFolders[i].getName() + "'"
            requireView().findViewById<TextView>(R.id.tv_title_tip).text = rootFolders[i].getName().toString()
            requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
            // Both lists are replaced before decoding, so a root folder with a null or empty
            // children string opens empty instead of showing the previous folder's entries.
            childFolders = ArrayList()
            parentChildren = ArrayList()
            if (rootFolders[i].getChildren() != null && !rootFolders[i].getChildren().isEmpty()) {
                val type = object : TypeToken<List<FileItem>>() {
                }.type
                // Children are stored as a JSON array of FileItem; only folders are listed, but
                // the full decoded list is kept in parentChildren.
                val children = Gson().fromJson<MutableList<FileItem>>(rootFolders[i].getChildren(), type)
                for (j in children.indices) {
                    if (children[j].isFolder) {
                        childFolders.add(children[j])
                    }
                }
                parentChildren = children
            }
            if (childFolders.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            } else {

                requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
            }
            folderAdapter!!.setNewInstance(childFolders)
        } else if (navLevel == 1) {
            // At level 1 a click picks a destination rather than opening another list: both the
            // list and the empty view are hidden, and folder creation is disabled.
            childIndex = i
            navLevel = 2
            requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.bg_new_create_enabled)
            // Builds the breadcrumb title. For example, parent Work and child Invoices give
            // 文档保存至'Work>Invoices', with 移动 in place of 保存 when type is 2.
            val stringBuilder = StringBuilder()
            stringBuilder.append("文档")
            stringBuilder.append(
                if (type == 2) {
                    "移动"
                } else {
                    "保存"
                }
            )
            stringBuilder.append("至'")
            stringBuilder.append(rootFolders[parentIndex].getName())
            stringBuilder.append('>')
            stringBuilder.append(childFolders[childIndex].getName())
            stringBuilder.append('\'')
            requireView().findViewById<TextView>(R.id.tv_title).text = stringBuilder.toString()
            requireView().findViewById<TextView>(R.id.tv_title_tip).text = rootFolders[parentIndex].getName().toString()
            requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_child_title_tip).text = childFolders[childIndex].getName().toString()
            requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            // Reset first, so a child folder without children gives an empty list rather than the
            // items of a previous selection.
            childChildren = ArrayList()
            if (childFolders[childIndex].getChildren() != null && !childFolders[childIndex].getChildren().isEmpty()) {
                val type = object : TypeToken<List<FileItem>>() {
                }.type
                val children = Gson().fromJson<List<FileItem>>(childFolders[childIndex].getChildren(), type)
                for (j in children.indices) {
                    childChildren.add(children[j])
                }
            }
        } else {
            // At level 2 no list is shown to click; this branch keeps creation disabled and shows
            // the empty view.
            requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(R.drawable.bg_new_create_enabled)
            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
        }
    }

    /**
     * Reacts only to the insert tag. rootFolders is replaced before loadFolders because
     * onFoldersLoaded appends, which would otherwise list each folder twice.
     */
    private fun onFolderInserted(result: String) {
        if (result == "dialog_insert") {
            rootFolders = ArrayList()
            loadFolders()
            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
        }
    }

    /**
     * Reacts only to the update tag; nothing is reloaded, and the adapter just redraws its current
     * list.
     */
    private fun onFolderUpdated(result: String) {
        if (result == "dialog_update") {
            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            folderAdapter!!.notifyDataSetChanged()
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Creates the loading dialog once and reuses it; it is shown through this fragment's child
     * fragment manager and hidden by the insert and update handlers.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ActionBottomDialog(hostContext, 1)
        }
        loadingDialog!!.show(childFragmentManager)
    }
}
