/*
 * Shows a three-level browser of scanned items. The top-level rows come from the view model's
 * photoDaoBeans list, and deeper levels are read from JSON text kept in a parent item's children
 * field. navigationLevel (0, 1 or 2) decides whether getDisplayList returns folderList,
 * documentList or subFolderList, and nearly every handler reads the shown list through that call,
 * so the level must be set first. Edits made at levels 1 and 2 are serialized back into their
 * parents, and the top-level row is then saved through the view model. Visibility switches on
 * ly_top, ly_top_file, ly_search and ly_buttom_action mark the browse, selection and search modes.
 */
package com.galrarel.aqzmsk.feedback

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.jdksj.wiaosk.FileListAdapter
import com.lf.scan.lightpickup.R
import com.ixletra.dialog.ActionBottomDialog
import com.ixletra.dialog.FileOperationDialog
import com.ixletra.dialog.SearchFilter
import com.galrarel.aqzmsk.djfjs.BaseVmFragment
import com.norvalin.docscan.PhotoViewModel
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import core.data.model.FileItem as DocumentItem
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import common.ui.dialog.InputDialog
import app.ui.dialog.MessageDialog as PendingActionDialog
import common.contract.util.BaseViewContract
import common.contract.util.BaseViewContract.checkPermission
import common.click.util.ClickHelper
import appbase.common.utils.StatusBarUtils
import app.common.util.ToastUtils.showToast
import common.base.util.PrefsStore
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlinx.android.synthetic.main.duod_layout_file.*

@Suppress("REDUNDANT_MODIFIER_FOR_TARGET", "HardCodedStringLiteral")
class FileBrowserFragment : BaseVmFragment<PhotoViewModel>(), OnRefreshListener {

	var isMultiSelect = false

	// Lazy, so requireActivity is first called when initView attaches the adapter, after the
	// fragment is attached.
	val adapter: FileListAdapter by lazy {
		FileListAdapter(requireActivity())
	}

	//文件夹列表
	var folderList: MutableList<DocumentItem> = mutableListOf()
	// Contents shown at level 2; on edits they are serialized into documentList[pageIndex]'s
	// children.
	var subFolderList: MutableList<DocumentItem> = mutableListOf()


	private var searchFilter: SearchFilter? = null

	// parentIndex picks the open row in folderList and pageIndex the open row in documentList;
	// both are needed to write nested edits back to their parents.
	var parentIndex: Int = 0
	var pageIndex: Int = 0

	var navigationLevel: Int = 0

	// Holds the same list object as one of the three level lists, not a copy, so in-place sorts
	// change that level's list too.
	var currentList: MutableList<DocumentItem> = mutableListOf()
	var documentList: MutableList<DocumentItem> = mutableListOf()
	private var fileOperationDialog: FileOperationDialog? = null
	var moreDialog: ActionBottomDialog? = null
	var pendingAction: PendingActionDialog? = null

	private var isLoading = true

	// Values 0–5 select an ordering in applySort; refresh sets it back to 0 (newest first).
	var sortMode = 0
	private var renameDialog: InputDialog? = null

	// Only level 0 is reloaded from the view model; deeper levels come from a parent's JSON, so
	// there the spinner is just stopped.
	override fun onRefresh(refreshLayout: RefreshLayout) {
		checkPermission(requireActivity()) {
			isMultiSelect = true
			sortMode = 0
			if (navigationLevel == 0) {
				loadData()
			} else {
				sry_content.finishRefresh()
			}
			ly_buttom_action.visibility = View.GONE
			ly_top.visibility = View.VISIBLE
			ly_top_file.visibility = View.GONE
			ly_search.visibility = View.GONE
		}

	}


	// Codes 1 through 11 each map to a fixed label; 0, negatives and anything above 11 (for
	// example 12) fall through to the final label.
	fun getTypeLabel(type: Int): String {
		return if (type == 1) {
			"证件扫描"
		} else if (type == 2) {
			"文字识别"
		} else if (type == 3) {
			"红酒识别"
		} else if (type == 4) {
			"添加水印"
		} else if (type == 5) {
			"格式转换"
		} else if (type == 6) {
			"拍照翻译"
		} else if (type == 7) {
			"营业执照核验"
		} else if (type == 8) {
			"地标识别"
		} else if (type == 9) {
			"车型识别"
		} else if (type == 10) {
			"印章识别"
		} else if (type == 11) {
			"试卷分析"
		} else {
			"文件扫描"
		}
	}

	// Clears the inner lists before loadData so a previously opened folder's children cannot
	// reappear, and puts the header back into browse mode.
	fun resetState() {
		isMultiSelect = true
		documentList = mutableListOf()
		subFolderList = mutableListOf()
		navigationLevel = 0
		parentIndex = 0
		pageIndex = 0
		currentList = mutableListOf()
		folderList = mutableListOf<DocumentItem>()
		ly_top.visibility = View.VISIBLE
		ly_search.visibility = View.GONE
		ly_top_file.visibility = View.GONE
		ly_buttom_action.visibility = View.GONE
		tv_back_level.visibility = View.GONE
		iv_add_fold.visibility = View.VISIBLE
		loadData()
	}






	// Every emission replaces folderList through onListLoaded.
	override fun observeData() {
		getViewModel().photoDaoBeans.observe(this) { data ->
			onListLoaded(data)
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.duod_layout_file
	}


	// The result arrives later through photoDaoBeans, not as a return value; exceptions are
	// swallowed, and the refresh indicator is finished only in onListLoaded.
	fun loadData() {
		try {
			getViewModel()?.queryFileList()
		} catch (e: Exception) {
		}
	}


	// The dialog is built once and reused; the listener is replaced on every call, so position and
	// type come from the latest call.
	private fun showRenameDialog(position: Int, type: String) {
		if (renameDialog == null) {
			renameDialog = InputDialog(requireActivity(), "重命名", content = getDisplayList()[position].getName())
		}
		renameDialog!!.setOnConfirmListener(object : InputDialog.Callback {
			override fun onConfirm(content: String) {
				// Starts as parentIndex, the folderList row that will be saved; at level 0 it
				// becomes position, because the renamed row is itself a top-level item.
				var position1 = parentIndex
				if (type == "renmae_fold") {
					fileOperationDialog?.dismiss()
					showMoreDialog()
				} else if (type == "renmae_fifle") {
					if(position1 == 0){
						showMoreDialog()
					}
					ly_top.visibility = View.VISIBLE
					ly_top_file.visibility = View.GONE
					ly_search.visibility = View.GONE
					ly_buttom_action.visibility = View.GONE
					adapter.selectAll(false)
				}
				// Nested lists are rewritten innermost first so the outer JSON contains the fresh
				// inner JSON, e.g. renaming inside page 1 of folder 0 writes subFolderList into
				// documentList[1], then documentList into folderList[0].
				when (navigationLevel) {
					0 -> {
						position1 = position
						getDisplayList()[position].setName(content)
						getDisplayList()[position].setModifiedTime(System.currentTimeMillis())
					}

					1 -> {
						getDisplayList()[position].setName(content)
						getDisplayList()[position].setModifiedTime(System.currentTimeMillis())
						val gsons = Gson()
						folderList[parentIndex].setChildren(gsons.toJson(documentList))
					}

					2 -> {
						getDisplayList()[position].setName(content)
						getDisplayList()[position].setModifiedTime(System.currentTimeMillis())
						val gsons = Gson()
						documentList[pageIndex].setChildren(gsons.toJson(subFolderList))
						folderList[parentIndex].setChildren(gsons.toJson(documentList))
					}
				}
				// Only top-level rows are passed to updateFile; nested changes reach storage
				// inside that row's children JSON.
				getViewModel().updateFile(folderList[position1], type)
				// A reply of "renmae_fifle" or "renmae_fold" closes moreDialog and redraws the
				// renamed row.
				getViewModel().keyEventMessage.observe(this@FileBrowserFragment) { result ->
					if (result != null && (result == "renmae_fifle" || result == "renmae_fold")) {
						moreDialog?.dismiss()
						getDisplayList()
						adapter.notifyItemChanged(position)
					}
				}
			}
		})
		renameDialog!!.show()
		// Called after show because the constructor's title and prefilled name apply only when the
		// dialog is first created.
		renameDialog!!.setData("重命名", content = getDisplayList()[position].getName())
	}

	override fun createViewModel(): PhotoViewModel {
		return getViewModel(PhotoViewModel::class, null, null)
	}


	// Sorts the shown list in place; the descending orders are an ascending sort followed by
	// reverse, e.g. timestamps 5, 9, 2 in mode 0 become 2, 5, 9 and then 9, 5, 2. Values outside
	// 0–5 keep the order but still notify.
	fun applySort() {
		when (sortMode) {
			0 -> {
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getTimestamp() })
				getDisplayList().reverse()
			}

			1 -> {
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getTimestamp() })
			}

			2 -> {
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getName() })
				getDisplayList().reverse()
			}

			3 -> {
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getName() })
			}

			4 -> {
				getDisplayList().sortWith(SortBySizeComparator())
			}

			5 -> {
				// Mode 5 is the exact reverse of mode 4's comparator order.
				getDisplayList().sortWith(SortBySizeComparator())
				getDisplayList().reverse()
			}
		}
		adapter.notifyDataSetChanged()
	}


	@SuppressLint("MissingInflatedId")
	override fun initView() {
		// Arms the one-shot showInContainer call in the next onResume.
		PrefsStore.put("isFirst2", true)
		sry_content.setEnableRefresh(true)
		sry_content.setOnRefreshListener(this)

		StatusBarUtils.fitStatusBar(requireActivity(), ly_top)
		StatusBarUtils.fitStatusBar(requireActivity(), ly_top_file)
		StatusBarUtils.fitStatusBar(requireActivity(), ly_search)

		tv_cancel.setOnClickListener {
			ly_top.visibility = View.VISIBLE
			ly_top_file.visibility = View.GONE
			ly_buttom_action.visibility = View.GONE
			adapter.selectAll(false)
		}
		tv_all_selector.setOnClickListener {
			adapter.selectAll(true)
			// Fixed items are not counted, so rename is hidden only when more than one non-fixed
			// item is checked.
			val getselect = getDisplayList().filter { it.isChecked() && !it.isFixed() }
			val size = getselect.size
			if(size > 1){
				tv_rename.visibility = View.GONE
			}

		}
		// Steps up one level. applySort runs before setNewInstance so the list that becomes
		// current is ordered by the current sortMode.
		tv_back_level.setOnClickListener {
			if (navigationLevel == 2) {
				navigationLevel = 1
				iv_add_fold.visibility = View.VISIBLE
			} else if (navigationLevel == 1) {
				navigationLevel = 0
				iv_add_fold.visibility = View.VISIBLE
			}
			if (navigationLevel == 0) {
				tv_back_level.visibility = View.GONE
			}
			if (ly_buttom_action.visibility == View.VISIBLE) ly_buttom_action.visibility = View.GONE
			if (ly_top_file.visibility == View.VISIBLE) ly_top_file.visibility = View.GONE
			if (ly_search.visibility == View.VISIBLE) ly_search.visibility = View.GONE
			if (ly_top.visibility == View.GONE) ly_top.visibility = View.VISIBLE
			applySort()
			adapter.setNewInstance(getDisplayList())
		}
		iv_search.setOnClickListener {
			checkPermission(requireActivity()) {
				ResetSearchAction(this)()
				ly_top.visibility = View.GONE
				ly_search.visibility = View.VISIBLE
				ly_top_file.visibility = View.GONE
			}
		}
		tv_cancle.setOnClickListener {
			ly_top.visibility = View.VISIBLE
			ly_search.visibility = View.GONE
			ly_top_file.visibility = View.GONE
			// The result is ignored; the call only points currentList back at the current level's
			// list.
			getDisplayList()
			adapter.notifyDataSetChanged()
		}
		// Non-blank text opens FileSearchActivity with the "keyword" extra and request code 300,
		// then resets to the top level. The search action is consumed even when the text is empty;
		// other actions are not.
		et_search_content.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					val inputText = v!!.text.toString().trim()
					if (inputText.isNotEmpty()) {
						startActivityForResult(
							Intent(requireActivity(), FileSearchActivity::class.java).putExtra(
								"keyword",
								v.text.toString().trim()
							), 300
						)
						resetState()
					} else {
						showToast("搜索内容不能为空")
					}
					return true
				}
				return false
			}
		})

		tv_share.setOnClickListener {
			checkPermission(requireActivity()) {
				ShowSelectedFilesAction(this)()
			}

		}
		tv_delete.setOnClickListener {
			checkPermission(requireActivity()) {
				DeleteConfirmAction(this)()
			}

		}
		tv_rename.setOnClickListener {
			checkPermission(requireActivity()) {
				// The first checked non-fixed item is renamed; -1 means none is checked, and
				// nothing happens.
				val index = getDisplayList().indexOfFirst { it.isChecked() && !it.isFixed() }
				if (index >= 0) {
					showRenameDialog(index, "renmae_fifle")
				}
			}

		}




		rv_document.adapter = adapter
		// The adapter shows this view whenever the current list is empty.
		var emptyView =
			LayoutInflater.from(requireActivity()).inflate(R.layout.layout_empty, null)
		adapter.setEmptyView(emptyView)

		adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
			override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
				if (view.id == R.id.itemfoldmore) {
					// The dialog is created with the first clicked row; setFileInfo after showNow
					// switches it to the row clicked this time.
					if (fileOperationDialog == null) {
						fileOperationDialog =
							FileOperationDialog(
								requireActivity(),
								getDisplayList()[position].getName(),
								getDisplayList()[position].getType()
							)
					}
					fileOperationDialog!!.setCallback(object : FileOperationDialog.Callback {
						// Enters selection mode with the tapped row checked.
						override fun onMultiSelect() {
							fileOperationDialog!!.dismiss()
							this@FileBrowserFragment.adapter.toggleSelect(position)
							adapter.notifyDataSetChanged()

							ly_buttom_action.visibility = View.VISIBLE
							ly_top.visibility = View.GONE
							ly_top_file.visibility = View.VISIBLE
							ly_search.visibility = View.GONE
						}

						override fun onRename() {
							showRenameDialog(position, "renmae_fold")

						}
					})
					fileOperationDialog!!.showNow(
						childFragmentManager,
						"moreFoldDialog"
					)
					fileOperationDialog!!.setFileInfo(
						getDisplayList()[position].getName(),
						getDisplayList()[position].getType()
					)

				}
				// The count is taken after the toggle. Rename is offered only for zero or one
				// checked items, and zero leaves selection mode, e.g. two checked hides rename and
				// unchecking one shows it again.
				if (view.id == R.id.item_selecotor) {
					this@FileBrowserFragment.adapter.toggleSelect(position)
					val getselect = getDisplayList().filter { it.isChecked() && !it.isFixed() }
					val size = getselect.size
					if(size >= 2){
						tv_rename.visibility = View.GONE
					}else{
						tv_rename.visibility = View.VISIBLE

					}
					if (size == 0) {
						ly_buttom_action.visibility = View.GONE
						ly_top.visibility = View.VISIBLE
						ly_search.visibility = View.GONE
						ly_top_file.visibility = View.GONE
					} else {
						ly_buttom_action.visibility = View.VISIBLE
						ly_top.visibility = View.GONE
						ly_search.visibility = View.GONE
						ly_top_file.visibility = View.VISIBLE
					}
				}
			}
		})
		adapter.setOnItemClickListener { madapter, view, position ->
			checkPermission(requireActivity()) {
				// Folders open one level down; documents open their pages (ItemClickAction).
				ItemClickAction(this, position)()
			}
		}
		ClickHelper.bind(iv_sort, object : ClickHelper.ClickListener {
			override fun onClick() {
				checkPermission(requireActivity()) {
					if (searchFilter == null) {
						searchFilter = SearchFilter(requireActivity(), ActionMenuListener(this@FileBrowserFragment))
					}
					searchFilter!!.show()
				}
			}
		})
		iv_add_fold.setOnClickListener {
			checkPermission(requireActivity()) {
				// The new folder goes in at the current level: its own row at level 0 (the list reloads once
				// the insert reports its id), or into the open folder's children JSON at level 1.
				val folderDialog = InputDialog(requireActivity(), "新建文件夹", content = "新建文件夹")
				folderDialog.setOnConfirmListener(object : InputDialog.Callback {
					override fun onConfirm(content: String) {
						val folder = DocumentItem()
						folder.setFolder(true)
						folder.setName(content)
						folder.setTimestamp(System.currentTimeMillis())
						// Records the level the folder was created at.
						folder.setLevel(navigationLevel)
						if (navigationLevel == 0) {
							getViewModel().insertFile(folder, "complate_insert_flod")
							getViewModel().timestamp.observe(this@FileBrowserFragment) { loadData() }
						} else {
							// At deeper levels the folder exists only inside the parent's JSON, so
							// the whole documentList is serialized back and the top-level row is
							// saved.
							documentList.add(folder)
							folderList[parentIndex].setChildren(Gson().toJson(documentList))
							getViewModel().updateFile(folderList[parentIndex], "complate_udapte_fifle")
							applySort()
						}
					}
				})
				folderDialog.show()
			}

		}
	}

	// Built once with argument 1 and reused on later calls.
	fun showMoreDialog() {
		if (moreDialog == null) {
			moreDialog = ActionBottomDialog(requireActivity(), 1)
		}

		moreDialog!!.show(
			childFragmentManager
		)
	}

	override fun refreshData() {
		loadData()
	}



	// Null data is ignored and leaves the spinner running. data and folderList are the same
	// object, so the ascending sort followed by reverse leaves it newest first. The adapter
	// receives that instance, and any selection is cleared.
	private fun onListLoaded(data: MutableList<DocumentItem>?) {
		if (data != null) {
			sry_content.finishRefresh()
			folderList = data
			data.sortWith(compareBy<DocumentItem> { it.getTimestamp() })
			folderList.reverse()
			currentList = folderList
			adapter.setNewInstance(currentList)
			adapter.selectAll(false)
		}
	}

	// Levels outside 0–2 return whatever currentList already held.
	fun getDisplayList(): MutableList<DocumentItem> {
		when (navigationLevel) {
			0 -> {
				currentList = folderList
			}

			1 -> {
				currentList = documentList
			}

			2 -> {
				currentList = subFolderList
			}
		}
		return currentList
	}

	override fun onResume() {
		super.onResume()
		// "isFirst2" is set in initView and cleared here, so the container is shown once per view
		// creation.
		if (PrefsStore.getBoolean("isFirst2")){
			PrefsStore.put("isFirst2", false)
			BaseViewContract.showInContainer(requireActivity(), fl_container)
		}
		// "isrefresh" is only read and cleared here; when it is set, one resetState runs on
		// resume.
		if (PrefsStore.getBoolean("isrefresh")){
			PrefsStore.put("isrefresh", false)
			resetState()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
