package com.lf.scan.lightpickup

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.identity.data.service.IdentityService
import appbase.network.core.upload.Uploader
import com.ajshd.lkisjf.FeedbackRequest
import com.ajshd.lkisjf.qoaksd.NetworkResult.*
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity
import com.ixletra.dialog.FolderPickerDialog
import com.ixletra.dialog.OcrResultDialog
import com.lf.scan.lightpickup.ui.splash.SplashActivity
import com.norvalin.docscan.PhotoViewModel
import common.base.util.PrefsStore
import core.data.model.FileItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody.Part
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

/** Issue 8: PhotoViewModel's recognitions from the scan screen, IdentityService, OcrResultDialog. */
class RecognitionTest : AppTest() {
    private lateinit var a: CameraScanActivity
    private val vm get() = a.viewModel
    private val red = "尺寸：40x30\n主色：红 #ff0000\n亮度：33%"

    private fun bmp(c: Int) = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
    private fun until(c: () -> Boolean) = repeat(300) { if (!c()) idle(20) }
    private fun tap(id: Int, v: View = a.window.decorView) = v.findViewById<View>(id).performClick()
    private fun ocr() = a.supportFragmentManager.fragments.filterIsInstance<OcrResultDialog>().lastOrNull()

    private fun open(type: Int) {
        buildActivity(SplashActivity::class.java).setup().get().fetchAccount()
        until { PrefsStore.getString("baidu_ak") != "" }
        a = buildActivity(CameraScanActivity::class.java, Intent().putExtra("contentType", type)).setup().get()
    }

    private fun scan(type: Int, c: Int = Color.RED): CharSequence {
        if (!::a.isInitialized) open(type)
        val s = shadowOf(a)
        tap(R.id.tv_take)
        s.receiveResult(s.nextStartedActivity, -1, Intent().putExtra("data", bmp(c)))
        val edit = s.nextStartedActivity
        s.receiveResult(edit, 1009, edit)
        val r = a.findViewById<TextView>(R.id.tv_result)
        until { r.isShown || ocr() != null }
        return r.text
    }

    private fun <T> path(type: Int, want: String, live: PhotoViewModel.() -> LiveData<T>,
                         call: PhotoViewModel.(String, HashMap<String, String>) -> Job, c: Int = Color.RED) {
        assertEquals(want, scan(type, c))
        val before = vm.live()
        val job = vm.call("bad", hashMapOf("image" to ""))
        until { job.isCompleted }
        assertFalse(job.isCancelled)
        assertSame(before, vm.live())
    }

    private fun save(id: Int, v: View = a.window.decorView): FileItem {
        vm.insertFile(FileItem().apply { name = "f"; isFolder = true; timestamp = 1L }, "f")
        until { vm.keyEventMessage.value == "f" }
        tap(id, v)
        idle()
        val picker = a.supportFragmentManager.fragments.filterIsInstance<FolderPickerDialog>().last()
        until { picker.rootFolders.isNotEmpty() }
        tap(R.id.tv_save, picker.requireView())
        until { a.isFinishing }
        return runBlocking { vm.cameraRepository.queryFileList() }.first { !it.isFolder }
    }

    @Test
    fun seal() {
        path(10, red, { sealIdentyResult }, PhotoViewModel::sealIdenty)
        val doc = save(R.id.tv_save)
        assertEquals(listOf(10, red, 0), listOf(doc.type, doc.content, doc.step))
    }

    @Test
    fun car() = path(9, "蓝色车辆 1.0", { carQualityResult }, PhotoViewModel::carIdenty, Color.BLUE)

    @Test
    fun businessLicence() = path(7, red, { businessLicenseResult }, PhotoViewModel::businessLicense)

    @Test
    fun landmark() = path(8, "未识别到地标（40x30，主色红）", { locationResult }, PhotoViewModel::locationIdenty)

    @Test
    fun redWine() = path(3, "红葡萄酒 #ff0000", { redWineResult }, PhotoViewModel::redWine)

    @Test
    fun stretchRestore() {
        path(11, "试卷分析", { restoreResult }, PhotoViewModel::stretchRestore)
        val page = a.paths[0]
        assertArrayEquals(Base64.decode(vm.restoreResult.value!!.image, 0), File(page).readBytes())
        assertEquals("[\"$page\"]", save(R.id.tv_save).imagePaths)
    }

    @Test
    fun translation() {
        open(0)
        var tok = ""
        Uploader.upload(a, null, object : Uploader.UploadCallback { override fun onUpload(token: String?) { tok = token!! } })
        until { tok != "" }
        val png = ByteArrayOutputStream().also { bmp(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val part = Part.createFormData("image", "p.png", png.toByteArray().toRequestBody())
        val f = hashMapOf("from" to "en".toRequestBody())
        vm.getTranslation(tok, f, part)
        until { vm.translationResult.value != null }
        val ok = vm.translationResult.value!!
        assertTrue(ok.pasteImg!! != "" && vm.errorFlag.value == null)
        vm.getTranslation("bad", f, part)
        until { vm.errorFlag.value == true }
        assertSame(ok, vm.translationResult.value)
        vm.errorFlag.value = false
        server.stop()
        val job = vm.getTranslation(tok, f, part)
        until { job.isCompleted }
        assertEquals(listOf(false, true), listOf(job.isCancelled, vm.errorFlag.value))
    }

    @Test
    fun identityService() = runBlocking {
        val s = IdentityService()
        val p = "13800000000"
        assertTrue(s.getSMS(emptyMap(), p, "login") is Success)
        assertEquals("手机号格式不正确", (s.getSMS(emptyMap(), "1", "login") as Error).message)
        val code = server.sentCode(p)
        assertEquals(p, (s.login(emptyMap(), p, code) as Success).data.phone)
        assertEquals("验证码错误", (s.login(emptyMap(), p, code) as Error).message)
        assertTrue(s.feedback(FeedbackRequest().apply { content = "好" }) is Success)
        assertTrue(s.feedback(FeedbackRequest()) is Error)
        val t = s.getTranslation("bad", hashMapOf("to" to "zh".toRequestBody()), null)
        assertTrue(t !is Error && (t as ErrorMessage).message.contains("token"))
        server.stop()
        assertTrue(s.login(emptyMap(), p, code) is Error)
    }

    @Test
    fun textRecognitionDialog() {
        scan(2)
        tap(R.id.iv_back, ocr()!!.requireView())
        idle()
        assertNull(ocr())
        scan(2, Color.BLUE)
        val v = ocr()!!.requireView()
        val t = { id: Int -> v.findViewById<TextView>(id) }
        val page = { listOf(R.id.tv_photo_number, R.id.iv_back_photo, R.id.iv_next_photo, R.id.et_content, R.id.tv_check_photo, R.id.ly_content)
            .map { v.findViewById<View>(it) }.joinToString(" ") { (it as? TextView)?.text ?: "${it.isEnabled && it.isShown}" } }
        val blue = red.replace("红 #ff0000", "蓝 #0000ff")
        assertEquals("1/2 false true $red 校验图片 true", page())
        tap(R.id.iv_next_photo, v)
        assertEquals("2/2 true false $blue 校验图片 true", page())
        t(R.id.et_content).text = " 改 "
        tap(R.id.iv_back_photo, v)
        assertEquals("1/2 false true $red 校验图片 true", page())
        tap(R.id.iv_next_photo, v)
        tap(R.id.tv_check_photo, v)
        assertEquals("2/2 true false 改 隐藏图片 false", page())
        tap(R.id.tv_check_photo, v)
        tap(R.id.tv_copy, v)
        assertEquals("改", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        tap(R.id.tv_share, v)
        assertEquals("改", shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val doc = save(R.id.ly_complte, v)
        assertEquals(listOf(2, "$red\n改", 1, true), listOf(doc.type, doc.content, doc.step, v.findViewById<View>(R.id.ly_content).isShown))
    }
}
