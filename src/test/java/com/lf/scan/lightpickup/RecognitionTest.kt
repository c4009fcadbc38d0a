package com.lf.scan.lightpickup

import android.app.Activity.RESULT_OK
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.identity.data.service.IdentityService
import appbase.network.core.upload.Uploader
import com.ajshd.lkisjf.FeedbackRequest
import com.ajshd.lkisjf.qoaksd.NetworkResult
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity
import com.ixletra.dialog.FolderPickerDialog
import com.ixletra.dialog.OcrResultDialog
import com.lf.scan.lightpickup.ui.splash.SplashActivity
import common.base.util.PrefsStore
import core.data.model.FileItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

class RecognitionTest : AppTest() {
    private lateinit var a: CameraScanActivity
    private val vm get() = a.viewModel
    private val bad = hashMapOf("image" to "")

    private fun until(c: () -> Boolean) = repeat(300) { if (!c()) idle(20) }

    private fun open(type: Int) {
        Robolectric.buildActivity(SplashActivity::class.java).setup().get().fetchAccount()
        until { PrefsStore.getString("baidu_ak").isNotEmpty() }
        a = Robolectric.buildActivity(CameraScanActivity::class.java, Intent().putExtra("contentType", type)).setup().get()
    }

    /** Opens the scan screen with [type] (once), takes a [colour] photo with the host camera, hands back the edited page. */
    private fun scan(type: Int, colour: Int = Color.RED): TextView {
        if (!::a.isInitialized) open(type)
        val s = shadowOf(a)
        a.findViewById<View>(R.id.tv_take).performClick()
        val bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
        s.receiveResult(s.nextStartedActivity, RESULT_OK, Intent().putExtra("data", bmp))
        val edit = s.nextStartedActivity
        s.receiveResult(edit, 1009, edit)
        val r = a.findViewById<TextView>(R.id.tv_result)
        until { r.isShown || ocr() != null }
        return r
    }

    private fun ocr() = a.supportFragmentManager.fragments.filterIsInstance<OcrResultDialog>().lastOrNull()

    /** A bad token (the server answers 401) leaves [live] as it was, and the request ends without a crash. */
    private fun <T> keeps(live: LiveData<T>, call: (String, HashMap<String, String>) -> Job) {
        val before = live.value
        val job = call("bad", bad)
        until { job.isCompleted }
        assertFalse(job.isCancelled)
        assertSame(before, live.value)
    }

    /** Saves through the folder picker (a root folder exists) and reads the stored scan back. */
    private fun save(click: () -> Unit): FileItem {
        vm.insertFile(FileItem().apply { name = "f"; isFolder = true; timestamp = 1L }, "f")
        until { vm.keyEventMessage.value == "f" }
        click()
        idle()
        val picker = a.supportFragmentManager.fragments.filterIsInstance<FolderPickerDialog>().last()
        until { picker.rootFolders.isNotEmpty() }
        picker.requireView().findViewById<View>(R.id.tv_save).performClick()
        until { a.isFinishing }
        return runBlocking { vm.cameraRepository.queryFileList() }.first { !it.isFolder }
    }

    @Test
    fun seal() {
        assertEquals(RED, scan(10).text)
        keeps(vm.sealIdentyResult, vm::sealIdenty)
        val doc = save { a.findViewById<View>(R.id.tv_save).performClick() }
        assertEquals(listOf(10, RED, 0), listOf(doc.type, doc.content, doc.step))
    }

    @Test
    fun car() {
        assertEquals("蓝色车辆 1.0", scan(9, Color.BLUE).text)
        keeps(vm.carQualityResult, vm::carIdenty)
    }

    @Test
    fun businessLicence() {
        assertEquals(RED, scan(7).text)
        keeps(vm.businessLicenseResult, vm::businessLicense)
    }

    @Test
    fun landmark() {
        assertEquals("未识别到地标（40x30，主色红）", scan(8).text)
        keeps(vm.locationResult, vm::locationIdenty)
    }

    @Test
    fun redWine() {
        assertEquals("红葡萄酒 #ff0000", scan(3).text)
        keeps(vm.redWineResult, vm::redWine)
    }

    @Test
    fun stretchRestore() {
        assertEquals("试卷分析", scan(11).text)
        val restored = a.paths[0]
        assertArrayEquals(Base64.decode(vm.restoreResult.value!!.image, 0), File(restored).readBytes())
        keeps(vm.restoreResult, vm::stretchRestore)
        assertEquals("[\"$restored\"]", save { a.findViewById<View>(R.id.tv_save).performClick() }.imagePaths)
    }

    @Test
    fun translationSetsErrorFlagOnFailure() {
        open(0)
        var tok: String? = null
        Uploader.upload(a, null, object : Uploader.UploadCallback { override fun onUpload(token: String?) { tok = token } })
        until { tok != null }
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val part = MultipartBody.Part.createFormData("image", "p.png", png.toByteArray().toRequestBody())
        val fields = hashMapOf("from" to "en".toRequestBody(), "to" to "zh".toRequestBody())
        vm.getTranslation(tok!!, fields, part)
        until { vm.translationResult.value != null }
        val ok = vm.translationResult.value!!
        assertTrue(ok.pasteImg!!.isNotEmpty() && vm.errorFlag.value == null)
        vm.getTranslation("bad", fields, part)
        until { vm.errorFlag.value == true }
        assertSame(ok, vm.translationResult.value)
        vm.errorFlag.value = false
        server.stop()
        val job = vm.getTranslation(tok!!, fields, part)
        until { job.isCompleted }
        assertFalse(job.isCancelled)
        assertEquals(true, vm.errorFlag.value)
    }

    @Test
    fun identityServiceChecksReplyCodes() = runBlocking {
        val s = IdentityService()
        val phone = "13800000000"
        assertTrue(s.getSMS(emptyMap(), phone, "login") is NetworkResult.Success)
        assertEquals("手机号格式不正确", (s.getSMS(emptyMap(), "1", "login") as NetworkResult.Error).message)
        val code = server.sentCode(phone)
        assertEquals(phone, (s.login(emptyMap(), phone, code) as NetworkResult.Success).data.phone)
        assertEquals("验证码错误", (s.login(emptyMap(), phone, code) as NetworkResult.Error).message)
        assertTrue(s.feedback(FeedbackRequest().apply { content = "好" }) is NetworkResult.Success)
        assertTrue(s.feedback(FeedbackRequest()) is NetworkResult.Error)
        val t = s.getTranslation("bad", HashMap(), null)
        assertTrue(t !is NetworkResult.Error && (t as NetworkResult.ErrorMessage).message.contains("token"))
        server.stop()
        assertTrue(s.login(emptyMap(), phone, code) is NetworkResult.Error)
    }

    @Test
    fun textRecognitionDialog() {
        scan(2)
        ocr()!!.requireView().findViewById<View>(R.id.iv_back).performClick()
        idle()
        assertNull(ocr())
        scan(2, Color.BLUE)
        val v = ocr()!!.requireView()
        val (prev, next) = listOf(R.id.iv_back_photo, R.id.iv_next_photo).map { v.findViewById<View>(it) }
        val et = v.findViewById<EditText>(R.id.et_content)
        val page = { listOf(v.findViewById<TextView>(R.id.tv_photo_number).text, prev.isEnabled, next.isEnabled, et.text).joinToString() }
        assertEquals("1/2, false, true, $RED", page())
        next.performClick()
        assertEquals("2/2, true, false, $BLUE", page())
        et.setText(" 改 ")
        prev.performClick()
        assertEquals("1/2, false, true, $RED", page())
        next.performClick()
        assertEquals("2/2, true, false, 改", page())
        val check = v.findViewById<TextView>(R.id.tv_check_photo)
        check.performClick()
        assertEquals("隐藏图片 8", "${check.text} ${v.findViewById<View>(R.id.ly_content).visibility}")
        check.performClick()
        assertEquals("校验图片 0", "${check.text} ${v.findViewById<View>(R.id.ly_content).visibility}")
        v.findViewById<View>(R.id.tv_copy).performClick()
        assertEquals("改", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        v.findViewById<View>(R.id.tv_share).performClick()
        assertEquals("改", shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val doc = save { v.findViewById<View>(R.id.ly_complte).performClick() }
        assertEquals(listOf(2, "$RED\n改", 1), listOf(doc.type, doc.content, doc.step))
    }

    companion object {
        const val RED = "尺寸：40x30\n主色：红 #ff0000\n亮度：33%"
        const val BLUE = "尺寸：40x30\n主色：蓝 #0000ff\n亮度：33%"
    }
}
