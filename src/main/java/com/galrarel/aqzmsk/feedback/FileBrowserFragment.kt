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
import common.adapter.base.core.item.listener.OnItemChildClickListener
import common.data.model.DocumentItem
import common.refresh.layout.api.RefreshLayout
import common.refresh.layout.api.listener.OnRefreshListener
import common.ui.dialog.InputDialog
import common.ui.dialog.PendingActionDialog
import common.util.action.checkPermission
import common.util.action.showInContainer
import common.view.helper.ClickHelper
import common.view.helper.ViewAdjuster
import common.view.helper.toast
import di.core.android.viewmodel.ext.owner.provide
import kotlinx.android.synthetic.main.duod_layout_file.*

@Suppress("REDUNDANT_MODIFIER_FOR_TARGET", "HardCodedStringLiteral")
class FileBrowserFragment : BaseVmFragment<PhotoViewModel>(), OnRefreshListener {

	private var isMultiSelect = false

	val adapter: FileListAdapter by lazy {
		FileListAdapter(requireActivity())
	}

	//文件夹列表
	private var folderList: MutableList<DocumentItem> = mutableListOf()
	private var subFolderList: MutableList<DocumentItem> = mutableListOf()


	private var searchFilter: SearchFilter? = null

	private var parentIndex: Int = 0
	private var pageIndex: Int = 0

	private var navigationLevel: Int = 0

	private var currentList: MutableList<DocumentItem> = mutableListOf()
	private var documentList: MutableList<DocumentItem> = mutableListOf()
	private var fileOperationDialog: FileOperationDialog? = null
	private var moreDialog: ActionBottomDialog? = null
	private var pendingAction: PendingActionDialog? = null

	private var isLoading = true

	private var sortMode = 0
	private var renameDialog: InputDialog? = null

	override fun onRefresh(refreshLayout: RefreshLayout) {
		checkPermission(requireActivity()) {
			isMultiSelect = true
			sortMode = 0
			// Only the top level reloads from the view model. Deeper levels keep their in-memory
			// lists. Sorting goes back to mode 0, newest first.
			if (navigationLevel == 0) {
				loadData()
			} else {
				sry_content.ㅫ〆な〆ㄿ〆なㅫ〆()
			}
			ly_buttom_action.visibility = View.GONE
			ly_top.visibility = View.VISIBLE
			ly_top_file.visibility = View.GONE
			ly_search.visibility = View.GONE
		}

	}


	// Codes 1 to 11 each have their own label; any other code, including 0 or negatives, gets the
	// last label.
	private fun getType(type: Int): String {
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

	// Drops all navigation state and cached lists, shows the top-level header and reloads. The
	// reloaded list arrives through observeData.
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






	override fun observeData() {
		getViewModel().getDocumentList().observe(this) { data ->
			onListLoaded(data)
		}
	}

	override fun getLayoutId(): Int {
		return 2131427440
	}


	// Results come back through the getDocumentList observer, not from this call.
	fun loadData() {
		try {
			getViewModel()?.loadDocuments()
		} catch (e: Exception) {
		}
	}


	private fun showRenameDialog(position: Int, type: String) {
		if (renameDialog == null) {
			// Built once and then reused; setData after show refreshes the title and text for the
			// item being renamed now.
			renameDialog = InputDialog(requireActivity(), "重命名", content = getDisplayList()[position].getName())
		}
		renameDialog!!.setOnConfirmListener(object : InputDialog.Callback {
			override fun onConfirm(content: String) {
				// Only top-level items are passed to renameItem: at levels 1 and 2 this stays
				// parentIndex, so the folder holding the edited child is the one sent.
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
				when (navigationLevel) {
					0 -> {
						position1 = position
						getDisplayList()[position].setName(content)
						getDisplayList()[position].setUpdateTime(System.currentTimeMillis())
					}

					1 -> {
						getDisplayList()[position].setName(content)
						getDisplayList()[position].setUpdateTime(System.currentTimeMillis())
						val gsons = Gson()
						// Items below the top level are stored as JSON inside their parent, so the
						// edited level is written back into folderList[parentIndex].
						folderList[parentIndex].setChildrenJson(gsons.toJson(documentList))
					}

					2 -> {
						getDisplayList()[position].setName(content)
						getDisplayList()[position].setUpdateTime(System.currentTimeMillis())
						val gsons = Gson()
						// The inner list is serialised into its page first, so the JSON written
						// into the folder on the next line already holds the new name.
						documentList[pageIndex].setChildrenJson(gsons.toJson(subFolderList))
						folderList[parentIndex].setChildrenJson(gsons.toJson(documentList))
					}
				}
				getViewModel().renameItem(folderList[position1], type)
				getViewModel().getRenameResult().observe(this@FileBrowserFragment) { result ->
					if (result != null && (result == "renmae_fifle" || result == "renmae_fold")) {
						moreDialog?.dismiss()
						getDisplayList()
						adapter.notifyItemChanged(position)
					}
				}
			}
		})
		renameDialog!!.show()
		renameDialog!!.setData("重命名", content = getDisplayList()[position].getName())
	}

	override fun createViewModel(): PhotoViewModel {
		return provide(this, PhotoViewModel::class, null, null)
	}


	private fun applySort() {
		when (sortMode) {
			0 -> {
				// Sorting ascending and then reversing gives descending order. Ties end up in the
				// opposite order from their input order.
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getCreateTime() })
				getDisplayList().reverse()
			}

			1 -> {
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getCreateTime() })
			}

			2 -> {
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getName() })
				getDisplayList().reverse()
			}

			3 -> {
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getName() })
			}

			4 -> {
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getType() })
			}

			5 -> {
				getDisplayList().sortWith(compareBy<DocumentItem> { it.getType() })
				getDisplayList().reverse()
			}
		}
		adapter.notifyDataSetChanged()
	}


	@SuppressLint("MissingInflatedId")
	override fun initViews() {
		// Lets onResume open the container on the first resume after these views are built.
		PrefsStore.put("isFirst2", true)
		sry_content.〆ㄿなㅫ〆〆ㄿな〆(true)
		sry_content.setOnRefreshListener(this)

		ViewAdjuster.adjustViewBounds(requireActivity(), ly_top)
		ViewAdjuster.adjustViewBounds(requireActivity(), ly_top_file)
		ViewAdjuster.adjustViewBounds(requireActivity(), ly_search)

		tv_cancel.setOnClickListener {
			ly_top.visibility = View.VISIBLE
			ly_top_file.visibility = View.GONE
			ly_buttom_action.visibility = View.GONE
			adapter.selectAll(false)
		}
		tv_all_selector.setOnClickListener {
			adapter.selectAll(true)
			val getselect = getDisplayList().filter { it.isSelected() && !it.isFixed() }
			val size = getselect.size
			if(size > 1){
				tv_rename.visibility = View.GONE
			}

		}
		// Goes up one level and clears selection and search bars. The list for the new level is
		// re-sorted with the current sortMode before it is shown.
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
			adapter.ㄿㄿㅫㅫㄿ〆〆〆(getDisplayList())
		}
		iv_search.setOnClickListener {
			checkPermission(requireActivity()) {
				ly_top.visibility = View.GONE
				ly_search.visibility = View.VISIBLE
				ly_top_file.visibility = View.GONE
			}
		}
		tv_cancle.setOnClickListener {
			ly_top.visibility = View.VISIBLE
			ly_search.visibility = View.GONE
			ly_top_file.visibility = View.GONE
			getDisplayList()
			adapter.notifyDataSetChanged()
		}
		et_search_content.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					val inputText = v!!.text.toString().trim()
					// Blank or whitespace-only input is rejected; the trimmed keyword goes to the
					// search screen and the browser returns to the top level.
					if (inputText.isNotEmpty()) {
						startActivityForResult(
							Intent(requireActivity(), FileSearchActivity::class.java).putExtra(
								"keyword",
								v.text.toString().trim()
							), 300
						)
						resetState()
					} else {
						"搜索内容不能为空".toast()
					}
					return true
				}
				return false
			}
		})

		tv_share.setOnClickListener {
			checkPermission(requireActivity()) {
			}

		}
		tv_delete.setOnClickListener {
			checkPermission(requireActivity()) {
			}

		}
		tv_rename.setOnClickListener {
			checkPermission(requireActivity()) {
				// Renames the first selected non-fixed item; indexOfFirst gives -1 when none is
				// selected, so nothing opens.
				val index = getDisplayList().indexOfFirst { it.isSelected() && !it.isFixed() }
				if (index >= 0) {
					showRenameDialog(index, "renmae_fifle")
				}
			}

		}




		rv_document.adapter = adapter
		var emptyView =
			LayoutInflater.from(requireActivity()).inflate(R.layout.duod_layout_empty, null)
		adapter.ㅫな〆〆ㄿㄿㅫ(emptyView)

		adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
			override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
				if (view.id == R.id.itemfoldmore) {
					// The dialog is created once with the first clicked item. setFileInfo after
					// showNow puts in the item that was clicked this time.
					if (fileOperationDialog == null) {
						fileOperationDialog =
							FileOperationDialog(
								requireActivity(),
								getDisplayList()[position].getName(),
								getDisplayList()[position].getType()
							)
					}
					// The callback is set again on each click so it captures the current position.
					fileOperationDialog!!.setCallback(object : FileOperationDialog.Callback {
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
				if (view.id == R.id.item_selecotor) {
					this@FileBrowserFragment.adapter.toggleSelect(position)
					// Fixed items never count as selected. Rename applies to a single item, so it
					// is hidden once two or more are selected.
					val getselect = getDisplayList().filter { it.isSelected() && !it.isFixed() }
					val size = getselect.size
					if(size >= 2){
						tv_rename.visibility = View.GONE
					}else{
						tv_rename.visibility = View.VISIBLE

					}
					// With nothing selected the normal header comes back; otherwise the selection
					// header and bottom actions are shown.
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
		adapter.ㅫㅫㄿㅫㄿㅫ〆な〆 { madapter, view, position ->
			checkPermission(requireActivity()) {
				if (getDisplayList()[position].getType() == "FOLDER") {
					// parentIndex is recorded on entering level 1 and pageIndex on entering level
					// 2. Rename uses these indices to write child JSON back to the right parents.
					navigationLevel++
					if (navigationLevel == 1) {
						parentIndex = position
					}
					if (navigationLevel == 2) {
						pageIndex = position
					}
					if (position >= 0 && position < getDisplayList().size) {

						when (navigationLevel) {
							1 -> {
								documentList = getDisplayList()
							}

							2 -> {
								subFolderList = getDisplayList()
							}
						}
						tv_back_level.visibility = View.VISIBLE
						iv_add_fold.visibility = View.GONE
						adapter.ㄿㄿㅫㅫㄿ〆〆〆(getDisplayList())
						ly_buttom_action.visibility = View.GONE
						ly_top_file.visibility = View.GONE
						ly_search.visibility = View.GONE
					}
				} else if (isMultiSelect) {
					adapter.toggleSelect(position)
					adapter.notifyItemChanged(position)
					val selectedCount =
						getDisplayList().filter { it.isSelected() && !it.isFixed() }.size
					if(selectedCount >= 2){
						tv_rename.visibility = View.GONE
					}else{
						tv_rename.visibility = View.VISIBLE

					}
				}
			}
		}
		ClickHelper.setOnSingleClick(iv_sort, object : ClickHelper.OnSingleClickListener {
			override fun onSingleClick() {
				checkPermission(requireActivity()) {
					applySort()
				}
			}
		})
		iv_add_fold.setOnClickListener {
			checkPermission(requireActivity()) {
			}

		}
	}

	private fun showMoreDialog() {
		if (moreDialog == null) {
			moreDialog = ActionBottomDialog(requireActivity(), 1)
		}

		moreDialog!!.showDialog(
			childFragmentManager
		)
	}

	override fun refreshData() {
		loadData()
	}



	private fun onListLoaded(data: MutableList<DocumentItem>?) {
		if (data != null) {
			sry_content.ㅫ〆な〆ㄿ〆なㅫ〆()
			folderList = data
			// data and folderList are the same list, so this sort also orders folderList;
			// ascending create time then reverse gives newest first.
			data.sortWith(compareBy<DocumentItem> { it.getCreateTime() })
			folderList.reverse()
			currentList = folderList
			adapter.ㄿㄿㅫㅫㄿ〆〆〆(currentList)
			adapter.selectAll(false)
		}
	}

	// Also re-points currentList at the list for the current level, so calls whose result is
	// ignored still keep currentList in step with navigationLevel.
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
		// The flag is cleared before the container is shown, so this runs only once per initViews.
		if (PrefsStore.getBoolean("isFirst2")){
			PrefsStore.put("isFirst2", false)
			requireActivity().showInContainer(fl_container)
		}
		if (PrefsStore.getBoolean("isFirst2")){
			resetState()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
