/*
 * Shows a captured photo, has it translated remotely and lets the user flip between the original
 * and the translated image or save the translated one as a document. initView reads the photo path
 * and language pair from the Intent, shows the photo and calls processPhoto. processPhoto
 * compresses the photo, gets a token from Uploader and asks PhotoViewModel for a translation.
 * observeData sends translationResult to handleTranslationResult and errorFlag to
 * onTranslationCleared. The toggle and save actions do nothing until both pasteImage and
 * translatedBitmap are filled, and viewMode and disposable track which image is shown and the hint
 * timer.
 */
package com.solmevio.ui.translate

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ajshd.lkisjf.TranslationResponse
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.appview.scan.ScanningView
import com.lf.scan.lightpickup.R
import com.ixletra.dialog.ActionBottomDialog
import com.tools.translate.view.LanguageSelectDialog as LanguagePickerDialog
import com.obmeren.app.base.BaseVmActivity
import com.norvalin.docscan.PhotoViewModel

import java.io.File
import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import common.click.util.ClickHelper
import common.storage.file.helper.ImageFiles
import common.base.util.PrefsStore
import appbase.common.utils.StatusBarUtils
import app.common.util.ToastUtils
import core.data.model.FileItem as DocumentItem
import common.contract.util.BaseViewContract.checkPermission
import common.storage.file.helper.ImageFiles.saveBitmap
import appbase.network.core.upload.Uploader
import app.ui.dialog.MessageDialog

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.koin.androidx.viewmodel.ext.android.getViewModel

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CameraTranslateActivity : BaseVmActivity<PhotoViewModel>() {

    /**
     * Path of the original photo from the "photos" extra; while it is null no photo is shown and
     * nothing is uploaded from initView.
     */
    private var imagePath: String? = null
    /**
     * Decoded from pasteImage in handleTranslationResult and set to null on error; the tap and
     * save handlers require it to be non-null.
     */
    private var translatedBitmap: Bitmap? = null
    /**
     * Base64 text of the translated image; onTranslationCleared sets it to an empty string, which
     * the handlers treat like null.
     */
    private var pasteImage: String? = null
    private var isTranslated: Boolean = false
    private var disposable: Disposable? = null
    /**
     * 1 while the translated image is on screen, 0 while the original is.
     */
    private var viewMode: Int = 1
    /**
     * Label and code pairs for the languages: fromLang and toLang go out as the "from" and "to"
     * form fields, while the two label fields are only shown in tv_form and tv_to.
     */
    private var toText: String = "英语"
    private var fromLang: String = "auto"
    private var toLang: String = "en"
    private var fromText: String = "自动检测"

    /**
     * Dialogs are created on first use and then reused; backDialog is shared by the reshoot button
     * and showBackDialog.
     */
    private var progressDialog: ActionBottomDialog? = null
    private var noTextDialog: MessageDialog? = null
    private var languageSelector: LanguagePickerDialog? = null
    private var backDialog: MessageDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_camera_translate

    override fun createViewModel(): PhotoViewModel =
        getViewModel(PhotoViewModel::class, null, null)

    override fun initData() {}

    override fun initView(bundle: Bundle?) {
        val root: RelativeLayout = findViewById(R.id.rl_top)
        StatusBarUtils.fitStatusBar(this, root)

        ImmersionBar.with(this).statusBarDarkFont(false).init()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClicked(it) }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onBackClicked(it) }

        val intent: Intent? = getIntent()
        if (intent != null) {
            imagePath = intent.getStringExtra("photos")
            // A string template turns a missing extra into the text "null" rather than keeping the
            // field's default.
            fromLang = "${intent.getStringExtra("from")}"
            toLang = "${intent.getStringExtra("to")}"
            fromText = "${intent.getStringExtra("fromTxt")}"
            toText = "${intent.getStringExtra("toTxt")}"
            findViewById<TextView>(R.id.tv_form).setText(fromText)
            findViewById<TextView>(R.id.tv_to).setText(toText)
        }

        // Translation starts right away only when a photo path arrived; otherwise the screen keeps
        // its layout state.
        if (imagePath != null) {
            Glide.with(this)
                .load(imagePath)
                .into(findViewById<ImageView>(R.id.iv_translation_content))
            processPhoto()
        }

        val reshootBtn: TextView = findViewById(R.id.tv_agin_shoot)
        ClickHelper.bind(reshootBtn, object : ClickHelper.ClickListener {
            override fun onClick() {
                // Confirming only finishes this screen. Title and message are set after show
                // because backDialog may have been built by showBackDialog with the other wording.
                checkPermission(this@CameraTranslateActivity) {
                    if (backDialog == null) {
                        backDialog = MessageDialog(
                            this@CameraTranslateActivity,
                            "重拍替换",
                            "重拍替换将删除当前图片，确定重拍吗？"
                        )
                    }
                    backDialog?.setCallback(object : MessageDialog.Callback {
                        override fun onConfirm() {
                            finish()
                        }
                    })
                    backDialog?.show()
                    backDialog?.setTitle("重拍替换")
                    backDialog?.setMessage("重拍替换将删除当前图片，确定重拍吗？")
                }
            }
        })

        val saveBtn: TextView = findViewById(R.id.tv_save)
        ClickHelper.bind(saveBtn, object : ClickHelper.ClickListener {
            override fun onClick() {
                checkPermission(this@CameraTranslateActivity) {
                    // Saving needs a finished translation; if isTranslated is true the tap does
                    // nothing.
                    if (pasteImage.isNullOrEmpty() || translatedBitmap == null) {
                        showNoTextDialog()
                    } else if (!isTranslated) {
                        saveTranslatedImage()
                    }
                }
            }
        })

        // Tapping the image toggles between the original photo and the translated one
        val imageView: ImageView = findViewById(R.id.iv_translation_content)
        ClickHelper.bind(imageView, object : ClickHelper.ClickListener {
            override fun onClick() {
                // Before a translation arrives, taps on the image are ignored.
                if (pasteImage.isNullOrEmpty() || translatedBitmap == null) return
                // Example: with the translated image shown (mode 1), a tap loads the original path
                // through Glide, sets mode 0, and updateModeHint(0) shows the hint for switching
                // back to the translated image.
                if (viewMode == 1) {
                    val path = imagePath
                    if (path != null) {
                        Glide.with(this@CameraTranslateActivity)
                            .load(path)
                            .into(findViewById<ImageView>(R.id.iv_translation_content))
                    }
                    viewMode = 0
                } else {
                    findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(translatedBitmap)
                    viewMode = 1
                }
                // Stops the running hint timer so it cannot hide the new hint early and its handle
                // is not overwritten while still active.
                disposable?.dispose()
                updateModeHint(viewMode)
            }
        })

        val langBar: RelativeLayout = findViewById(R.id.ly_translation)
        ClickHelper.bind(langBar, object : ClickHelper.ClickListener {
            override fun onClick() {
                if (languageSelector == null) {
                    languageSelector = LanguagePickerDialog(this@CameraTranslateActivity)
                }
                languageSelector?.show(supportFragmentManager)
                // The listener is attached after show and replaced on each tap. Confirming stores
                // the new codes and labels, then reruns processPhoto on the same photo.
                languageSelector?.setConfirmListener(object : LanguagePickerDialog.ConfirmListener {
                    override fun onConfirm(mfromTxt: String, mtoTxt: String, mfrom: String, mto: String) {
                        fromLang = mfrom
                        toLang = mto
                        fromText = mfromTxt
                        toText = mtoTxt
                        findViewById<TextView>(R.id.tv_form).setText(mfromTxt)
                        findViewById<TextView>(R.id.tv_to).setText(mtoTxt)
                        processPhoto()
                    }
                })
            }
        })
    }

    private fun hideQhHint() {
        // 8 is View.GONE.
        findViewById<TextView>(R.id.tv_qh).setVisibility(8)
    }

    /**
     * Shows the progress dialog, writes translatedBitmap to a PNG named after the current
     * milliseconds and inserts a document pointing at it through the view model. The outcome
     * arrives later through keyEventMessage. The save click handler makes sure translatedBitmap is
     * non-null before this runs.
     */
    private fun saveTranslatedImage() {
        if (progressDialog == null) {
            progressDialog = ActionBottomDialog(this, 1)
        }
        progressDialog?.show(supportFragmentManager)

        val imageFile = ImageFiles.createFile(this, System.currentTimeMillis().toString() + ".png")
        if (saveBitmap(translatedBitmap!!, imageFile)) {
            val currentTime = System.currentTimeMillis()
            val doc = DocumentItem()
            doc.setFolder(false)
            doc.setName("拍照翻译" + ToastUtils.formatTime(currentTime))
            doc.setTimestamp(currentTime)
            doc.setType(0)
            doc.setStep(6)
            // The image paths are stored as a JSON array holding one absolute path.
            doc.setImagePaths(Gson().toJson(listOf(imageFile.absolutePath)))
            viewModel.insertFile(doc, "translation_save_insert")
            // onSaveResult checks the task key, so other keys posted on keyEventMessage are
            // ignored.
            viewModel.keyEventMessage.observe(this, Observer { taskKey ->
                onSaveResult(taskKey)
            })
        } else {
            progressDialog?.dismiss()
            ToastUtils.showToast("保存失败")
        }
    }

    private fun onSaveResult(taskKey: String) {
        // Only the key used in saveTranslatedImage counts as a finished save; it sets the
        // "isrefresh" preference, returns result code 996 with an empty Intent and closes.
        if (taskKey != "translation_save_insert") return
        progressDialog?.dismiss()
        PrefsStore.put("isrefresh", true)
        ToastUtils.showToast("保存成功")
        setResult(996, Intent())
        finish()
    }

    /**
     * All close and back routes end in showBackDialog, so leaving always needs a confirmation.
     */
    private fun onBackClicked(view: View) {
        showBackDialog()
    }

    private fun onCloseClicked(view: View) {
        onBackClicked(view)
    }

    private fun onBackClick(view: View) {
        showBackDialog()
    }

    /**
     * Puts the screen into its scanning state: reshoot and save hidden (8 is View.GONE), close and
     * the scanner shown (0 is View.VISIBLE). It then compresses the photo, fetches a token and
     * requests the translation. handleTranslationResult or onTranslationCleared undoes the
     * scanning state.
     */
    private fun processPhoto() {
        findViewById<TextView>(R.id.tv_agin_shoot).setVisibility(8)
        findViewById<TextView>(R.id.tv_save).setVisibility(8)
        findViewById<ImageView>(R.id.iv_close).setVisibility(0)
        findViewById<ScanningView>(R.id.scanner_view).setText("")
        findViewById<ScanningView>(R.id.scanner_view).setVisibility(0)

        // Compress the photo, then upload it for translation
        Luban.with(this)
            .load(imagePath)
            .ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File) {
                    Uploader.upload(this@CameraTranslateActivity, null, object : Uploader.UploadCallback {
                        override fun onUpload(token: String?) {
                            // Each value goes in as its own multipart text part; "v" and "paste"
                            // are fixed at "3" and "1".
                            val params = HashMap<String, RequestBody>().also {
                                it["from"] = createTextBody(fromLang)
                                it["to"] = createTextBody(toLang)
                                it["v"] = createTextBody("3")
                                it["paste"] = createTextBody("1")
                            }
                            // With a null or empty token no request is made, so the scanning state
                            // stays on screen.
                            if (!token.isNullOrEmpty()) {
                                viewModel.getTranslation(
                                    token,
                                    params,
                                    buildImagePart(file, "image")
                                )
                            }
                        }
                    })
                }

                // A photo that can't be compressed ends like a failed translation.
                override fun onError(e: Throwable) { onTranslationCleared(true) }
            })
            .launch()
    }

    /**
     * Wraps the file as a multipart form part whose field name is the given params text and whose
     * file name is the file's own name.
     */
    fun buildImagePart(file: File, params: String): MultipartBody.Part {
        val body = file.asRequestBody("File".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(params, file.name, body)
    }

    private fun handleTranslationResult(response: TranslationResponse) {
        pasteImage = response.pasteImg
        // An empty pasteImg returns before any view changes, leaving the scanning state on screen.
        if (pasteImage.isNullOrEmpty()) return

        findViewById<TextView>(R.id.tv_agin_shoot).setVisibility(0)
        findViewById<TextView>(R.id.tv_save).setVisibility(0)
        findViewById<ImageView>(R.id.iv_close).setVisibility(8)
        findViewById<ScanningView>(R.id.scanner_view).setVisibility(8)
        ToastUtils.showToast("翻译成功")

        // Flag 0 is Base64.DEFAULT; the decoded bytes become the bitmap used by the tap toggle and
        // by saving.
        val bytes = Base64.decode(pasteImage, 0)
        translatedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(translatedBitmap)
        // The translated image is now on screen, so the mode becomes 1 and the hint timer starts,
        // after an earlier one is stopped.
        disposable?.dispose()
        updateModeHint(1)
    }

    private fun onTranslationCleared(isError: Boolean) {
        // errorFlag values of false are ignored. true clears the result, which disables toggle and
        // save, restores the close button and shows the dialog that closes the screen.
        if (!isError) return
        translatedBitmap = null
        pasteImage = ""
        findViewById<TextView>(R.id.tv_agin_shoot).setVisibility(8)
        findViewById<TextView>(R.id.tv_save).setVisibility(8)
        findViewById<ImageView>(R.id.iv_close).setVisibility(0)
        showNoTextDialog()
    }

    /**
     * Stores the mode and shows the matching hint text, then starts a timer that emits ticks 0 to
     * 3 at 0, 1, 2 and 3 seconds. Completion comes after the fourth tick, so the hint hides about
     * three seconds after it appears. Callers dispose any earlier timer first.
     */
    private fun updateModeHint(mode: Int) {
        viewMode = mode
        findViewById<TextView>(R.id.tv_qh).setVisibility(0)
        if (viewMode == 1) {
            findViewById<TextView>(R.id.tv_qh).setText("点击图片切换原图")
        } else {
            findViewById<TextView>(R.id.tv_qh).setText("点击图片切换译图")
        }

        // Hide the hint once the four one-second ticks have elapsed
        disposable = Observable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onTimerTick(it) }
            .doOnComplete { hideQhHint() }
            .subscribe()
    }

    /**
     * Ticks are ignored; only the timer's completion matters.
     */
    private fun onTimerTick(tick: Long) {}

    private fun showNoTextDialog() {
        if (noTextDialog == null) {
            // Built once without a title. Confirming it finishes the screen, so a photo with no
            // readable text ends this activity.
            noTextDialog = MessageDialog(this, "", "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", false)
        }
        noTextDialog?.show()
        noTextDialog?.setCallback(object : MessageDialog.Callback {
            override fun onConfirm() {
                finish()
            }
        })
    }

    /**
     * Sets the callback and the wording on every call, because the reshoot button may have built
     * backDialog with different text.
     */
    fun showBackDialog() {
        if (backDialog == null) {
            backDialog =
                MessageDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        backDialog?.setCallback(object : MessageDialog.Callback {
            override fun onConfirm() {
                finish()
            }
        })
        backDialog?.show()
        backDialog?.setTitle("提示")
        backDialog?.setMessage("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * Makes the plain-text parts of the translation request.
     */
    fun createTextBody(obj: String): RequestBody =
        obj.toRequestBody("multipart/form-data".toMediaTypeOrNull())

    override fun observeData() {
        // The translated image is handled in handleTranslationResult; errors are handled in
        // onTranslationCleared.
        viewModel.translationResult.observe(this, Observer { handleTranslationResult(it) })
        viewModel.errorFlag.observe(this, Observer { onTranslationCleared(it) })
    }

    override fun onBackPressed() {
        // The system back button is replaced by the confirmation dialog and never closes the
        // screen directly.
        showBackDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending hint timer so hideQhHint does not run after the activity is destroyed.
        disposable?.dispose()
    }
}
