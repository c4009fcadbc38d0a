/*
 * Shows the pages of one scanned document and writes every change back into the stored file record
 * it belongs to. The intent supplies the Photo and the record id. initData queries the record, and
 * onItemsLoaded finds the photo inside the record's nested JSON: top level, a group, or a child of
 * a group, chosen by level. It keeps the position in childIndex and childPos. Added pages, edited
 * pages and renames are then written at that position by updateImages or updateName, which
 * re-serialize each nested list and save the whole fileItem through the view model. Replies on
 * keyEventMessage are matched by tag string to update the UI.
 */
package com.bramerel.detail

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.common.adapter.PhotoAdapter
import com.common.adapter.PhotoChooseAdapter
import com.data.entity.ImageBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lf.scan.lightpickup.R
import com.model.bean.Photo
import com.obmeren.photo.edit.PhotoEditActivity
import com.obmeren.app.base.BaseVmActivity
import com.norvalin.docscan.PhotoViewModel
import com.ixletra.dialog.ActionBottomDialog
import common.ui.dialog.InputDialog

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.LinkedHashMap

import shared.FileDirs
import core.data.model.FileItem
import common.contract.util.BaseViewContract
import common.storage.file.helper.ImageFiles
import shared.pdf.convert.image.PdfUtils
import common.click.util.ClickHelper
import common.base.util.PrefsStore
import appbase.common.utils.StatusBarUtils
import app.common.util.ToastUtils

/**
 * fileItem, groups and childItems hold the parsed record at its three nesting depths, and
 * childIndex and childPos point into the last two.
 */
class PhotoDetailActivity : BaseVmActivity<PhotoViewModel>() {

    /**
     * The page set on screen, read from the "photos" extra; its paths list is appended to or
     * replaced by activity results.
     */
    var photo: Photo? = null
    var mode = 0
    var typeName: String? = null
    /**
     * Record id from the "id" extra, defaulting to 0; initData passes it to queryFile.
     */
    var photoId = 0
    /**
     * Index into groups, used at level 1 and level 2; set by onItemsLoaded when a group or child
     * matches photo.id.
     */
    var childIndex = 0

    /**
     * Type of the matched entry; together with typeName it decides in canAddMore whether more
     * pages may be added.
     */
    var selectedType: Int = 0

    // nesting depth of the photo inside fileItem: 0 top level, 1 in groups, 2 in childItems
    var level: Int = 0

    /**
     * Created on first use and reused, so each showProgressDialog shows the same dialog, which
     * onItemsLoaded or onImagesUpdated dismisses.
     */
    var progressDialog: ActionBottomDialog? = null

    var inputDialog: InputDialog? = null

    var imageBeans: MutableList<ImageBean> = ArrayList()

    override fun createViewModel(): PhotoViewModel {
        return getViewModel(PhotoViewModel::class, null, null)
    }

    /**
     * Index into childItems, used only at level 2.
     */
    var childPos = 0
    /**
     * Wires the title bar and page list, reads the intent, and binds each bottom button to an
     * action object run through BaseViewContract.checkPermission.
     */
    override fun initView(savedInstanceState: Bundle?) {
        PrefsStore.put("isFirst2", true)
        StatusBarUtils.fitStatusBar(this, findCachedView(R.id.rl_top) as RelativeLayout)
        (findCachedView(R.id.iv_back) as ImageView).setImageResource(R.mipmap.ic_back)
        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener { onBackClick(this, it) }
        (findCachedView(R.id.tv_right) as TextView).text = "批量"
        (findCachedView(R.id.ry_photo) as RecyclerView).adapter = photoAdapter
        val intent = intent
        if (intent != null) {
            photo = intent.getParcelableExtra("photos")
            photoId = intent.getIntExtra("id", 0)
            // level is copied from the Photo itself; onItemsLoaded, updateImages and updateName
            // all branch on it.
            photo?.let {
                level = it.level
                (findCachedView(R.id.tv_title) as TextView).text = it.name
                // With null or empty paths the adapter is left with no new data.
                if (it.paths != null && it.paths!!.size > 0) {
                    photoAdapter.setNewInstance(it.paths)
                }
            }
        }
        (findCachedView(R.id.tv_right) as TextView).setOnClickListener { onBatchClick(this, it) }
        (findCachedView(R.id.tv_left) as TextView).setOnClickListener { onLeftClick(this, it) }
        // A tapped page opens the editor on the pages; its result 1009 replaces them (onActivityResult 1008).
        photoAdapter.setOnItemClickListener { _, _, _ ->
            startActivityForResult(Intent(this, PhotoEditActivity::class.java).putExtra("photos", photo), 1008)
        }
        // Delete, edit, add and share all go through ClickHelper and then checkPermission, each
        // with an action object holding this activity.
        ClickHelper.bind(
            findCachedView(R.id.tv_delete) as TextView,
            object : ClickHelper.ClickListener
            {
                override fun onClick() {
                    BaseViewContract.checkPermission(this@PhotoDetailActivity, DeleteConfirmAction(this@PhotoDetailActivity))
                }
            }
        )
        ClickHelper.bind(findCachedView(R.id.tv_edit) as TextView, object : ClickHelper.ClickListener
        {
            override fun onClick() {
                BaseViewContract.checkPermission(this@PhotoDetailActivity, EditNameAction(this@PhotoDetailActivity))
            }
        })
        ClickHelper.bind(findCachedView(R.id.tv_add) as TextView, object : ClickHelper.ClickListener
        {
            override fun onClick() {
                BaseViewContract.checkPermission(this@PhotoDetailActivity, AddImageAction(this@PhotoDetailActivity))
            }
        })
        ClickHelper.bind(findCachedView(R.id.tv_share) as TextView, object : ClickHelper.ClickListener
        {
            override fun onClick() {
                BaseViewContract.checkPermission(this@PhotoDetailActivity, ShareImageAction(this@PhotoDetailActivity))
            }
        })
        // Hands the container FrameLayout to BaseViewContract for display.
        BaseViewContract.showInContainer(this, findCachedView(R.id.fl_container_complte) as FrameLayout)
    }

    /**
     * Handles three request codes: 600/601 appends pages, 1008/1009 replaces them with the
     * editor's result, and 1001 returns from the storage permission request made in loadLevel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601)
            {
                if (data != null) {
                    val result = data.getParcelableExtra<Photo>("photos")
                    // Returned pages are added after the existing ones, so their order is kept.
                    photo!!.paths!!.addAll(result?.paths!!)
                    photoAdapter.notifyDataSetChanged()
                    photo?.let { photo ->
                        showProgressDialog()
                        // A fresh copy of the paths goes to updateImages, so the JSON it writes
                        // reflects the list at this moment.
                        val listPath: MutableList<String> = ArrayList()
                        for (i in 0 until photo.paths!!.size) {
                            listPath.add(photo.paths!![i])
                        }
                        updateImages(listPath)
                        // The add button hides when the count reaches exactly 20, the same page
                        // limit canAddMore uses.
                        if (listPath.size == 20) {
                            (findCachedView(R.id.tv_add) as TextView).visibility = View.GONE
                        }
                    }
                }
            }
            if (requestCode == 1008 && resultCode == 1009) {
                if (data != null) {
                    val result = data.getParcelableExtra<Photo>("photos")
                    // The old list is dropped and rebuilt, so the editor's result fully replaces
                    // the pages, including their order and any removals.
                    photo!!.paths = ArrayList()
                    photo!!.paths!!.addAll(result?.paths!!)
                    photoAdapter.setNewInstance(photo!!.paths)
                    photo?.let {
                        showProgressDialog()
                        val listPath: MutableList<String> = ArrayList()
                        for (i in 0 until it.paths!!.size) {
                            listPath.add(it.paths!![i])
                        }
                        updateImages(listPath)
                    }
                }
            }
            // The permission flow's result is passed to handleResult, whose callback runs the
            // export chosen by action.
            if (requestCode == 1001) {
                BaseViewContract.handleResult {
                    saveImagesToLocal()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onRetry() {

    }

    /**
     * Leaves batch mode by restoring the normal title bar.
     */
    fun onLeftClick(activity: PhotoDetailActivity, it: View?) {
        activity.restoreTitleBar()
    }

    /**
     * Batch selection also goes through the permission check, like the bottom buttons.
     */
    fun onBatchClick(activity: PhotoDetailActivity, it: View?) {
        BaseViewContract.checkPermission(activity, BatchSelectAction(activity))
    }

    fun onBackClick(activity: PhotoDetailActivity, it: View?) {
        activity.finish()
    }

    /**
     * Restores the normal layout: back arrow and photo name in the title, the batch label on the
     * right, the bottom bar shown, delete hidden, and the page list shown instead of the choose
     * list. It needs photo to be non-null.
     */
    fun restoreTitleBar() {
        (findCachedView(R.id.tv_left) as TextView).text = ""
        (findCachedView(R.id.tv_left) as TextView).visibility = View.GONE
        (findCachedView(R.id.iv_back) as ImageView).visibility = View.VISIBLE
        (findCachedView(R.id.tv_title) as TextView).text = photo!!.name
        (findCachedView(R.id.tv_right) as TextView).text = "批量"
        (findCachedView(R.id.ly_buttom) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(R.id.tv_delete) as TextView).visibility = View.GONE
        (findCachedView(R.id.ry_photo_choose) as RecyclerView).visibility = View.GONE
        (findCachedView(R.id.rly_photo) as RelativeLayout).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * The JvmName renames the generated getter, since on the JVM it would clash with the explicit
     * getPhotoAdapter below.
     */
    @get:JvmName("lazyPhotoAdapter")
    private val photoAdapter: PhotoAdapter by lazy {
        PhotoAdapter(
            this
        )
    }
    fun getPhotoAdapter(): PhotoAdapter {
        return photoAdapter
    }

    @SuppressLint("CheckResult")
    fun loadLevel(action: Int) {
        this.action = action
        BaseViewContract.requestPermissions(this, BaseViewContract.storagePermissions(), 0, 1001) {
            saveImagesToLocal()
        }

    }

    /**
     * Shows the shared progress dialog; one instance is kept across calls.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ActionBottomDialog(this, 1)
        }
        progressDialog?.show(supportFragmentManager)
    }

    /**
     * Entries parsed from fileItem.children at level 1 and 2; each may hold its own children JSON.
     */
    var groups: MutableList<FileItem> = ArrayList()
    /**
     * Entries parsed from one group's children at level 2.
     */
    var childItems: MutableList<FileItem> = ArrayList()
    /**
     * Writes the new image list into the entry that matches level. Level 0 writes fileItem.imagePaths
     * directly, level 1 writes groups[childIndex], and level 2 writes childItems[childPos]. The
     * whole fileItem is always submitted. If the index is out of range, nothing is submitted.
     */
    fun updateImages(listPath: List<String>) {
        if (level == 0) {
            fileItem.imagePaths = Gson().toJson(listPath)
            submitImages(fileItem)
        } else if (level == 1) {
            if (groups.size > childIndex) {
                // groups must be serialized after this assignment, or fileItem.children keeps
                // the old image list for that group.
                groups[childIndex].imagePaths = Gson().toJson(listPath)
                // groups must be serialized after this assignment, or fileItem.children keeps the
                // group's old image list.
                fileItem.children = Gson().toJson(groups)
                submitImages(fileItem)
            }
        } else if (level == 2) {
            if (childItems.size > childPos) {
                if (groups.size > childIndex) {
                    childItems[childPos].imagePaths = Gson().toJson(listPath)
                    // Writes go from the innermost level outward because each level is a JSON
                    // string inside its parent. For example, with childIndex 1 and childPos 0,
                    // childItems[0] gets the paths, groups[1].children is re-encoded, and then
                    // fileItem.children is re-encoded.
                    groups.get(childIndex).children = Gson().toJson(childItems)
                    fileItem.children = Gson().toJson(groups)
                    submitImages(fileItem)
                }
            }
        }
    }

    /**
     * Same JvmName rename as photoAdapter, so the getter does not clash with getListModel.
     */
    @get:JvmName("lazyListModel")
    private val listModel by lazy {
        PhotoChooseAdapter(
            this
        )
    }

    fun getListModel(): PhotoChooseAdapter {
        return listModel
    }

    /**
     * Starts as an empty FileItem and is replaced by the queried record in onItemsLoaded; updates
     * made before that save this empty instance.
     */
    var fileItem: FileItem = FileItem()

    /**
     * Follows the same three-level write as updateImages, but sets name and tags the save
     * "complate_update_name". The matching handler then updates the title.
     */
    fun updateName(name: String) {
        if (level == 0) {
            fileItem.name = name
            val fileEntity = fileItem
            viewModel.updateFile(
                fileEntity,
                "complate_update_name"
            )
            // The handler compares the reply tag, so an image-save reply arriving on the same
            // LiveData does not rename anything.
            viewModel.keyEventMessage.observe(this, Observer{ this.onNameUpdated(this, name, it) })
        } else if (level == 1) {
            if (groups.size > childIndex) {
                groups[childIndex].name = name
                fileItem.children = Gson().toJson(groups)
                val fileEntity = fileItem
                viewModel.updateFile(
                    fileEntity,
                    "complate_update_name"
                )
                viewModel.keyEventMessage.observe(this, Observer{
                    onChildNameUpdated(  this, name,  it)
                })
            }
        } else if (level == 2) {
            if (childItems.size > childPos) {
                if (groups.size > childIndex) {
                    childItems[childPos].name = name
                    groups[childIndex].children = Gson().toJson(childItems)
                    fileItem.children = Gson().toJson(groups)
                    val fileEntity = fileItem
                    viewModel.updateFile(
                        fileEntity,
                        "complate_update_name"
                    )
                    viewModel.keyEventMessage.observe(this, Observer{
                        onGroupNameUpdated( this, name,  it)
                    })
                }
            }
        }
    }


    var action = 0 ///1 生成pdf 2保存相册

    /**
     * Exports every page of photo: with action 1 all pages go into one PDF, and with action 2 each
     * page is copied and registered in the device gallery. Any other action does nothing.
     */
    fun saveImagesToLocal() {
        var pdfFile: File
        if (action == 1) {
            val pdfPath =
                FileDirs.getRootDir()
                    .path + "/" + resources.getString(
                    com.umeng.umzid.R.string.app_name
                )
            // The PDF name comes from the current time in milliseconds, placed under the root
            // directory in a folder named after the app name string.
            pdfFile = File(pdfPath + "/" + System.currentTimeMillis() + ".pdf")
            // Every page is passed to imageToPdf with the same output path. The success toast
            // shows only after the last page, and only if the file exists; with no pages, no toast
            // appears.
            for (i in 0 until photo!!.paths!!.size) {
                PdfUtils.imageToPdf(
                    photo!!.paths!![i],
                    pdfFile.absolutePath
                )
                if (i == photo!!.paths!!.size - 1) {
                    if (pdfFile.exists()) {
                        ToastUtils.showToast(
                            "保存本地成功"
                        )
                    }
                }
            }
        } else if (action == 2) {
            val path =
                FileDirs.getRootDir()
                    .path + "/" + resources.getString(
                    com.umeng.umzid.R.string.app_name
                )
            // The copies go into the app folder under the root directory, and the folder is
            // created inside the loop if it is missing.
            for (i in 0 until photo!!.paths!!.size) {
                val file = File(path)
                if (!file.exists()) {
                    file.mkdirs()
                }
                // The index suffix keeps names apart when two pages copy within the same
                // millisecond, for example 123_0.png and 123_1.png.
                val destFile = File(path, System.currentTimeMillis().toString() + "_" + i + ".png")
                ImageFiles.copyFile(
                    photo!!.paths!![i],
                    destFile.absolutePath
                )
                // The gallery row gets only a display name and a PNG MIME type; its bytes are
                // streamed in below.
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DISPLAY_NAME, destFile.name)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                val uri = contentResolver
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                // The album row gets the copy's bytes (MediaStore does not take a file path).
                contentResolver.openOutputStream(uri)!!.use { out -> destFile.inputStream().use { it.copyTo(out) } }

                // Also asks the media scanner to index the copy in the app folder.
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + destFile.absolutePath)
                    )
                )
            }
            // Shown once after the loop, and also when there are no pages.
            ToastUtils.showToast("保存成功")
        }
    }

    /**
     * Reply handler for a level 2 rename: on the name tag it sets the "isrefresh" flag and updates
     * photo.name and the title.
     */
    fun onGroupNameUpdated(
        activity: PhotoDetailActivity,
        name: String,
        it: String?
    ) {
        if (it == "complate_update_name") {
            PrefsStore.put("isrefresh", true)
            activity.photo!!.name = name
            (activity.findCachedView(R.id.tv_title) as TextView).text = name
        }
    }

    /**
     * Reply handler for a level 1 rename; it does the same as onGroupNameUpdated.
     */
    fun onChildNameUpdated(
        activity: PhotoDetailActivity,
        name: String,
        it: String?
    ) {
        if (it == "complate_update_name") {
            PrefsStore.put("isrefresh", true)
            activity.photo!!.name = name
            (activity.findCachedView(R.id.tv_title) as TextView).text = name
        }
    }

    /**
     * Reply handler for a level 0 rename; it does the same as the other two name handlers.
     */
    fun onNameUpdated(
        activity: PhotoDetailActivity,
        name: String,
        it: String?
    ) {
        if (it == "complate_update_name") {
            PrefsStore.put("isrefresh", true)
            activity.photo!!.name = name
            (activity.findCachedView(R.id.tv_title) as TextView).text = name
        }
    }

    override fun onPause() {
        super.onPause()
        // Sets the "isFirst" preference each time the screen pauses.
        PrefsStore.put("isFirst", true)
    }

    /**
     * Shows the progress dialog, queries the record by photoId, and sends currentPhoto updates to
     * onItemsLoaded, which dismisses the dialog.
     */
    override fun initData() {
        val viewModel = viewModel
        showProgressDialog()
        this.viewModel.queryFile(photoId)
        viewModel.currentPhoto.observe(this, Observer{ this.onItemsLoaded(this, it) })
    }

    /**
     * Fills in fileItem and finds this photo's place in the nested JSON by matching creation times
     * against photo.id. If none matches, childIndex and childPos keep their previous values, which start
     * at 0.
     */
    fun onItemsLoaded(
        activity: PhotoDetailActivity,
        it: FileItem?
    ) {
        if (it != null) {
            activity.fileItem = it
            val level = activity.level
            // At the top level, the type comes straight from the record.
            if (level == 0) {
                activity.selectedType = it.type
                activity.typeName = activity.fileItem.typeName
            } else if (level == 1) {
                val listType: Type = object : TypeToken<List<FileItem>>() {}.type
                val gson = Gson()
                // A null or empty children gives an empty groups list, so later level 1
                // updates find no index in range and save nothing.
                if (!activity.fileItem.children.isNullOrEmpty()) {
                    activity.groups = gson.fromJson<MutableList<FileItem>>(activity.fileItem.children, listType)
                } else {
                    activity.groups = ArrayList()
                }
                if (activity.groups.size > 0) {
                    for (i in 0 until activity.groups.size) {
                        // Groups are identified by their timestamp matching photo.id; the first
                        // match wins.
                        val itemId = activity.groups[i].timestamp
                        val currentId = activity.photo!!.id
                        if (itemId != null && itemId == currentId) {
                            activity.childIndex = i
                            activity.selectedType = activity.groups[i].type
                            activity.typeName = activity.groups[i].typeName
                            break
                        }
                    }
                }
            } else if (level == 2) {
                val gson = Gson()
                val listType: Type = object : TypeToken<List<FileItem>>() {}.type
                if (!activity.fileItem.children.isNullOrEmpty()) {
                    activity.groups = gson.fromJson<MutableList<FileItem>>(activity.fileItem.children, listType)
                } else {
                    activity.groups = ArrayList()
                }
                // childItems is reassigned from each group that has non-empty children. A match
                // stops both loops, so childIndex and childItems name the group holding the photo.
                if (activity.groups.size > 0) {
                    groups@ for (i in 0 until activity.groups.size) {
                        if (!activity.groups[i].children.isNullOrEmpty()) {
                            activity.childItems = gson.fromJson<MutableList<FileItem>>(activity.groups[i].children, listType)
                        }
                        if (activity.childItems.size > 0) {
                            for (j in 0 until activity.childItems.size) {
                                val itemId = activity.childItems[j].timestamp
                                val currentId = activity.photo!!.id
                                if (itemId != null && itemId == currentId) {
                                    activity.childIndex = i
                                    activity.childPos = j
                                    activity.selectedType = activity.childItems[j].type
                                    activity.typeName = activity.childItems[j].typeName
                                    break@groups
                                }
                            }
                        }
                    }
                }
            }
            // The add button's visibility follows canAddMore, using the type found above and the
            // current page count.
            if (activity.canAddMore()) {
                (activity.findCachedView(R.id.tv_add) as TextView).visibility = View.VISIBLE
            } else {
                (activity.findCachedView(R.id.tv_add) as TextView).visibility = View.GONE
            }
            activity.progressDialog?.dismiss()
        } else {
            activity.progressDialog?.dismiss()
            ToastUtils.showToast("当前文件已被删除")
            activity.finish()
        }
    }

    /**
     * Adding is allowed only under 20 pages, and only for type 0 or for type 1 with one of the
     * five listed type names. For example, type 1 with an unlisted name and 3 pages returns false,
     * and type 0 with 20 pages returns false.
     */
    fun canAddMore(): Boolean {
        if (selectedType == 0) {
            if (photo!!.paths!!.size < 20) {
                return true
            }
        } else if (selectedType == 1) {
            when (typeName) {
                "卡证", "护照", "户口本", "银行卡", "驾驶证" -> {
                    if (photo!!.paths!!.size < 20) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Saves the whole record tagged "complate_update_images"; onImagesUpdated reacts to that tag
     * only.
     */
    fun submitImages(fileItem: FileItem) {
        fileItem.let {
            viewModel.updateFile(it, "complate_update_images")
            viewModel.keyEventMessage.observe(this, Observer{ this.onImagesUpdated(this, it) })
        }
    }
    /**
     * On the image tag it sets the "isrefresh" flag, dismisses the dialog opened by the result
     * handler, and refreshes the choose list.
     */
    fun onImagesUpdated(
        activity: PhotoDetailActivity,
        it: String?
    ) {
        if (it == "complate_update_images") {
            PrefsStore.put("isrefresh", true)
            activity.progressDialog?.dismiss()
            activity.getListModel().notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.complate_act
    }

    /**
     * Maps view ids to views already looked up.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Looks up a view once and caches it. Ids that are not found are not cached, so each later
     * call looks them up again and returns null.
     */
    fun findCachedView(id: Int): View? {
        val map = viewCache
        var view = map[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                map[id] = view
            }
        }
        return view
    }

}
