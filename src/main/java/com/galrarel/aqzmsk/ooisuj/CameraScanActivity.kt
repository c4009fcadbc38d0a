/*
 * Keeps one scan's state in fields shared by every step. The camera result is written to a file
 * and added to paths, and PhotoEditActivity returns the edited list. recognize then gets a token
 * and calls request, and the view model's LiveData observers turn each reply into text through
 * showResult or onWords. Text recognition walks the pages one by one through onWords and request;
 * the others read pageIndex only. Saving builds a FileItem from these fields for
 * HostActivity.saveToFolder.
 */
package com.galrarel.aqzmsk.ooisuj

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ToastUtils
import appbase.network.core.upload.Uploader
import com.activities.document.host.HostActivity
import com.ajshd.lkisjf.FunctionItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.ixletra.dialog.OcrResultDialog
import com.lf.scan.lightpickup.R
import com.model.bean.Photo
import com.norvalin.docscan.PhotoViewModel
import com.norvalin.docscan.getFunctionData
import com.obmeren.photo.edit.PhotoEditActivity
import com.ocr.bean.WordsResultBean
import common.storage.file.helper.ImageFiles
import core.data.model.FileItem
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * The scan screen, opened with the function code "contentType" (labels in R.array.scan_labels). It shows
 * the modes getFunctionData gives (and the card kinds of an ID scan), takes each page with the host
 * camera, opens PhotoEditActivity on the pages, sends the page to the recognition its code asks for,
 * shows the reply and saves the scan through FolderPickerDialog. Started for a result (PhotoDetailActivity
 * adding pages) it hands the edited pages back with result 601 instead.
 */
class CameraScanActivity : HostActivity() {

    /**
     * The function code; it is also the selected row of the mode bar and the index into the label
     * array.
     */
    var contentType = 0
    /**
     * A nonzero value locks the mode bar and shows every mode row as selected.
     */
    var isAgain = 0
    /** The card kind of an ID scan. */
    var typeName: String? = null
    /**
     * Page files in order; the edit screen's result replaces the whole list.
     */
    var paths: MutableList<String> = ArrayList()
    /** The recognised text, saved as the document's content. */
    var text: String? = null
    /**
     * Kept after the first fetch so later recognitions skip the network call in Uploader.
     */
    private var token: String? = null
    private var pageIndex = 0
    /**
     * Text of each page in a text recognition run, one entry per page in order; its size is also
     * the next page to ask for.
     */
    private val wordsResults = ArrayList<WordsResultBean>()

    private val modeAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_scan_mode) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_name, item)
            // With a locked mode bar every row is drawn selected; otherwise only the row at
            // contentType is.
            holder.itemView.isSelected = isAgain != 0 || holder.adapterPosition == contentType
        }
    }

    private val cardAdapter = object : BaseQuickAdapter<FunctionItem, BaseViewHolder>(R.layout.item_scan_mode) {
        override fun convert(holder: BaseViewHolder, item: FunctionItem) {
            holder.setText(R.id.tv_name, item.name)
            holder.itemView.isSelected = item.selected
        }
    }

    override fun createViewModel(): PhotoViewModel = getViewModel(PhotoViewModel::class, null, null)

    override fun getLayoutId(): Int = R.layout.activity_camera_scan

    override fun initView(savedInstanceState: Bundle?) {
        contentType = intent.getIntExtra("contentType", 0)
        // The three-mode bar is offered for the plain scans; other codes and added pages keep their mode.
        isAgain = intent.getIntExtra("isagin", if (contentType > 2) 1 else 0)
        typeName = intent.getStringExtra("typeName")
        findViewById<TextView>(R.id.tv_title).text = label()
        findViewById<RecyclerView>(R.id.ry_modes).adapter = modeAdapter
        findViewById<RecyclerView>(R.id.ry_card_types).adapter = cardAdapter
    }

    override fun initListener() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_take).setOnClickListener {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 100)
        }
        findViewById<View>(R.id.tv_save).setOnClickListener { save(0) }
        modeAdapter.setOnItemClickListener { _, _, position ->
            if (isAgain == 0) {
                // Switching mode changes the code that recognition, the label and saving read, and
                // shows or hides the card kinds.
                contentType = position
                findViewById<TextView>(R.id.tv_title).text = label()
                modeAdapter.notifyDataSetChanged()
                showCardTypes()
            }
        }
        cardAdapter.setOnItemClickListener { _, _, position ->
            for (item in cardAdapter.data) {
                item.selected = false
            }
            cardAdapter.data[position].selected = true
            typeName = cardAdapter.data[position].name
            cardAdapter.notifyDataSetChanged()
        }
    }

    override fun observeData() {
        viewModel.fileNames.observe(this, Observer { modeAdapter.setNewInstance(it.toMutableList()) })
        viewModel.carTypes.observe(this, Observer { list ->
            cardAdapter.setNewInstance(list.toMutableList())
            // The list must hold a selected item, since first throws if there is none; that item
            // becomes the default card kind.
            typeName = list.first { it.selected }.name
        })
        // Seal replies go through onWords, which serves both text recognition (code 2) and code
        // 10.
        viewModel.sealIdentyResult.observe(this, Observer { onWords(it.wordsResult) })
        viewModel.carQualityResult.observe(this, Observer {
            showResult(it.result.joinToString("\n") { car -> "${car.name} ${car.score}" })
        })
        viewModel.businessLicenseResult.observe(this, Observer {
            showResult(it.wordsResult.entries.joinToString("\n") { e -> "${e.key}：${e.value.words}" })
        })
        viewModel.redWineResult.observe(this, Observer {
            showResult("${it.result.wineNameCn} ${it.result.color}")
        })
        viewModel.locationResult.observe(this, Observer { showResult(it.result.landmark) })
        viewModel.restoreResult.observe(this, Observer {
            // The restored picture replaces the page it was made from.
            val file = ImageFiles.createFile(this, "${System.currentTimeMillis()}.png")
            file.writeBytes(Base64.decode(it.image, Base64.DEFAULT))
            paths[pageIndex] = file.absolutePath
            showPage(pageIndex)
            showResult(label())
        })
    }

    override fun initData() {
        viewModel.getFunctionData(isAgain, contentType)
        showCardTypes()
    }

    private fun showCardTypes() {
        // Card kinds appear only for code 1 with an unlocked mode bar.
        val show = contentType == 1 && isAgain == 0
        findViewById<View>(R.id.ry_card_types).visibility = if (show) View.VISIBLE else View.GONE
        // Fetched once; later switches back to mode 1 reuse the loaded list.
        if (show && cardAdapter.data.isEmpty()) {
            viewModel.getCardType()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The host camera hands back the picture in the "data" extra.
            val bitmap = data?.extras?.get("data") as? Bitmap ?: return
            val file = ImageFiles.createFile(this, "${System.currentTimeMillis()}.png")
            // If the write fails, the picture is dropped and no editor opens.
            if (ImageFiles.saveBitmap(bitmap, file)) {
                paths.add(file.absolutePath)
                val photo = Photo(paths, label(), label(), text, 0, System.currentTimeMillis())
                startActivityForResult(Intent(this, PhotoEditActivity::class.java).putExtra("photos", photo), 1008)
            }
        }
        // 1009 is the editor's success code; any other result leaves the pages as they were.
        if (requestCode == 1008 && resultCode == 1009 && data != null) {
            paths = data.getParcelableExtra<Photo>("photos")!!.paths
            // When opened for a result to add pages, the edited pages go back with 601 and nothing
            // is recognised or saved here.
            if (callingActivity != null) {
                setResult(601, Intent().putExtra("photos", Photo(paths, label(), label(), text, 0, 0)))
                finish()
                return
            }
            // Shows the last page and makes it pageIndex, which single-page recognitions read.
            showPage(paths.size - 1)
            findViewById<View>(R.id.tv_save).visibility = View.VISIBLE
            recognize()
        }
    }

    /** Text recognition reads every page; the other recognitions read the page shown. */
    private fun recognize() {
        if (contentType !in listOf(2, 3, 7, 8, 9, 10, 11)) {
            return
        }
        Uploader.upload(this, token, object : Uploader.UploadCallback {
            override fun onUpload(token: String?) {
                // A failed fetch only shows a toast; the cached token stays as it was.
                if (token == null) {
                    ToastUtils.showToast("识别失败，请检查网络")
                    return
                }
                this@CameraScanActivity.token = token
                // Clears the results of an earlier run, since onWords counts pages by this list's
                // size.
                wordsResults.clear()
                // Text recognition starts at page 0 and walks all pages; the others read only the
                // page shown.
                request(if (contentType == 2) 0 else pageIndex)
            }
        })
    }

    private fun request(page: Int) {
        val body = HashMap<String, String>()
        // The whole page file is sent as Base64 without line breaks, under the key image.
        body["image"] = Base64.encodeToString(File(paths[page]).readBytes(), Base64.NO_WRAP)
        when (contentType) {
            // Codes 2 and 10 share one request, and onWords then tells them apart. A code with no
            // branch sends nothing.
            2, 10 -> viewModel.sealIdenty(token!!, body)
            3 -> viewModel.redWine(token!!, body)
            7 -> viewModel.businessLicense(token!!, body)
            8 -> viewModel.locationIdenty(token!!, body)
            9 -> viewModel.carIdenty(token!!, body)
            11 -> viewModel.stretchRestore(token!!, body)
        }
    }

    /** One page's words; for text recognition the next page is asked for, and after the last the result dialog opens. */
    private fun onWords(words: List<WordsResultBean>) {
        // Joins one page's lines with newlines; a line without words adds an empty line.
        val pageText = words.joinToString("\n") { it.words ?: "" }
        // Code 10 stops here and shows the joined text.
        if (contentType != 2) {
            showResult(pageText)
            return
        }
        // Stores the page as one entry; its position equals the page number because pages go in
        // order.
        wordsResults.add(WordsResultBean(pageText))
        // With 3 pages: after page 0 the size is 1, so page 1 is asked for; after page 2 the size
        // is 3 and the dialog opens.
        if (wordsResults.size < paths.size) {
            request(wordsResults.size)
            return
        }
        showPage(0)
        val dialog = OcrResultDialog(this, wordsResults)
        dialog.stepListener = object : OcrResultDialog.StepListener {
            override fun onStep(step: Int) {
                when (step) {
                    0 -> dialog.dismiss()
                    1 -> {
                        // Step 1 joins every page's text into the document content and saves with
                        // step 1.
                        text = wordsResults.joinToString("\n") { it.words ?: "" }
                        save(1)
                    }
                    // Steps 3 and 4 move the page shown; showPage needs an index inside paths.
                    3 -> showPage(pageIndex - 1)
                    4 -> showPage(pageIndex + 1)
                }
            }
        }
        dialog.show(supportFragmentManager)
    }

    private fun showResult(result: String) {
        // The result text is also what save stores as content.
        text = result
        findViewById<TextView>(R.id.tv_result).text = result
        findViewById<TextView>(R.id.tv_result).visibility = View.VISIBLE
    }

    private fun showPage(index: Int) {
        pageIndex = index
        Glide.with(this).load(paths[index]).into(findViewById<ImageView>(R.id.iv_photo))
    }

    private fun label(): String = resources.getStringArray(R.array.scan_labels)[contentType]

    /** Stores the scan as a document (type, card kind, pages, text, step) in the folder the user picks. */
    private fun save(step: Int) {
        val now = System.currentTimeMillis()
        val item = FileItem()
        item.name = label() + ToastUtils.formatTime(now)
        item.type = contentType
        item.typeName = typeName
        item.imagePaths = Gson().toJson(paths)
        item.content = text
        item.timestamp = now
        item.modifiedTime = now
        item.step = step
        // The insert tag depends on the code: codes 1 and 11 have their own, and all others share
        // save_insert. HostActivity waits for that tag before closing.
        saveToFolder(item, if (contentType == 1) "save_id_insert" else if (contentType == 11) "save_tensile_insert" else "save_insert")
    }
}
