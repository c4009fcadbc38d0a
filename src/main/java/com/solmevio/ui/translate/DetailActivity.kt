package com.solmevio.ui.translate

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lf.scan.lightpickup.R
import common.contract.util.BaseViewContract
import common.storage.file.helper.ImageFiles
import com.tools.translate.view.LanguageSelectDialog

/**
 * Photo translate entry: pick the languages, take the photo with the host's camera, then hand it to
 * CameraTranslateActivity. A saved translation (result 996) closes this screen too.
 */
class DetailActivity : AppCompatActivity() {

    private var fromLang = "auto"
    private var toLang = "en"
    private var fromText = "自动检测"
    private var toText = "英语"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translate_detail)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.ly_translation).setOnClickListener {
            val dialog = LanguageSelectDialog(this)
            dialog.setConfirmListener(object : LanguageSelectDialog.ConfirmListener {
                override fun onConfirm(form: String, to: String, formCode: String, toCode: String) {
                    fromText = form
                    toText = to
                    fromLang = formCode
                    toLang = toCode
                    findViewById<TextView>(R.id.tv_form).text = form
                    findViewById<TextView>(R.id.tv_to).text = to
                }
            })
            dialog.show(supportFragmentManager)
        }
        findViewById<View>(R.id.tv_take_photo).setOnClickListener {
            BaseViewContract.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAPTURE, -1) {
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TRANSLATE && resultCode == 996) finish()
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK) return
        // Without EXTRA_OUTPUT the camera hands back the picture itself as the "data" extra.
        val photo = data?.extras?.get("data") as? Bitmap ?: return
        val file = ImageFiles.createFile(this, System.currentTimeMillis().toString() + ".jpg")
        if (ImageFiles.saveBitmap(photo, file)) {
            val intent = Intent(this, CameraTranslateActivity::class.java)
                .putExtra("photos", file.absolutePath)
                .putExtra("from", fromLang)
                .putExtra("to", toLang)
                .putExtra("fromTxt", fromText)
                .putExtra("toTxt", toText)
            startActivityForResult(intent, REQUEST_TRANSLATE)
        }
    }

    companion object {
        private const val REQUEST_CAPTURE = 1
        private const val REQUEST_TRANSLATE = 2
    }
}
