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
import common.base.util.PrefsStore
import core.data.model.FileItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

class RecognitionTest : AppTest() {
    private lateinit var a: CameraScanActivity
    private val vm get() = a.viewModel
    private val red = "尺寸：40x30\n主色：红 #ff0000\n亮度：33%"

    private fun bmp(c: Int) = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
    private fun until(c: () -> Boolean) = repeat(300) { if (!c()) idle(20) }
    private fun tap(v: View, id: Int) = v.findViewById<View>(id).performClick()
    private fun ocr() = a.supportFragmentManager.fragments.filterIsInstance<OcrResultDialog>().lastOrNull()

    private fun open(type: Int) {
        buildActivity(SplashActivity::class.java).setup().get().fetchAccount()
        until { PrefsStore.getString("baidu_ak").isNotEmpty() }
        a = buildActivity(CameraScanActivity::class.java, Intent().putExtra("contentType", type)).setup().get()
    }

    private fun scan(type: Int, colour: Int = Color.RED): CharSequence {
        if (!::a.isInitialized) open(type)
        val s = shadowOf(a)
        tap(a.window.decorView, R.id.tv_take)
        s.receiveResult(s.nextStartedActivity, -1, Intent().putExtra("data", bmp(colour)))
        val edit = s.nextStartedActivity
        s.receiveResult(edit, 1009, edit)
        val r = a.findViewById<TextView>(R.id.tv_result)
        until { r.isShown || ocr() != null }
        return r.text
    }

    private fun <T> keeps(live: LiveData<T>, call: (String, HashMap<String, String>) -> Job) {
        val before = live.value
        val job = call("bad", hashMapOf("image" to ""))
        until { job.isCompleted }
        assertFalse(job.isCancelled)
        assertSame(before, live.value)
    }

    private fun save(v: View, id: Int): FileItem {
        vm.insertFile(FileItem().apply { name = "f"; isFolder = true; timestamp = 1L }, "f")
        until { vm.keyEventMessage.value == "f" }
        tap(v, id)
        idle()
        val picker = a.supportFragmentManager.fragments.filterIsInstance<FolderPickerDialog>().last()
        until { picker.rootFolders.isNotEmpty() }
        tap(picker.requireView(), R.id.tv_save)
        until { a.isFinishing }
        return runBlocking { vm.cameraRepository.queryFileList() }.first { !it.isFolder }
    }

    /** Seal: the reply shown, a bad token leaves the LiveData, the scan saved with the reply. */
    @Test
    fun seal() {
        assertEquals(red, scan(10))
        keeps(vm.sealIdentyResult, vm::sealIdenty)
        val doc = save(a.window.decorView, R.id.tv_save)
        assertEquals(listOf(10, red, 0), listOf(doc.type, doc.content, doc.step))
    }

    @Test
    fun car() {
        assertEquals("蓝色车辆 1.0", scan(9, Color.BLUE))
        keeps(vm.carQualityResult, vm::carIdenty)
    }

    @Test
    fun businessLicence() {
        assertEquals(red, scan(7))
        keeps(vm.businessLicenseResult, vm::businessLicense)
    }

    @Test
    fun landmark() {
        assertEquals("未识别到地标（40x30，主色红）", scan(8))
        keeps(vm.locationResult, vm::locationIdenty)
    }

    @Test
    fun redWine() {
        assertEquals("红葡萄酒 #ff0000", scan(3))
        keeps(vm.redWineResult, vm::redWine)
    }

    /** Stretch restore: the restored picture replaces the page and is what gets saved. */
    @Test
    fun stretchRestore() {
        assertEquals("试卷分析", scan(11))
        val page = a.paths[0]
        assertArrayEquals(Base64.decode(vm.restoreResult.value!!.image, 0), File(page).readBytes())
        keeps(vm.restoreResult, vm::stretchRestore)
        assertEquals("[\"$page\"]", save(a.window.decorView, R.id.tv_save).imagePaths)
    }

    /** Translation: the reply published; a bad token and a thrown failure (server down) set errorFlag. */
    @Test
    fun translation() {
        open(0)
        var tok = ""
        Uploader.upload(a, null, object : Uploader.UploadCallback { override fun onUpload(token: String?) { tok = token!! } })
        until { tok != "" }
        val png = ByteArrayOutputStream().also { bmp(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val part = MultipartBody.Part.createFormData("image", "p.png", png.toByteArray().toRequestBody())
        val f = hashMapOf("from" to "en".toRequestBody())
        vm.getTranslation(tok, f, part)
        until { vm.translationResult.value != null }
        val ok = vm.translationResult.value!!
        assertTrue(ok.pasteImg!!.isNotEmpty() && vm.errorFlag.value == null)
        vm.getTranslation("bad", f, part)
        until { vm.errorFlag.value == true }
        assertSame(ok, vm.translationResult.value)
        vm.errorFlag.value = false
        server.stop()
        val job = vm.getTranslation(tok, f, part)
        until { job.isCompleted }
        assertEquals(listOf(false, true), listOf(job.isCancelled, vm.errorFlag.value))
    }

    /** IdentityService: login, SMS and feedback need code 200, translation code 0; safeCall turns a throw into Error. */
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

    /** Text recognition: pages with prev/next, edits kept per page, photo toggle, copy, share, complete saves. */
    @Test
    fun textRecognitionDialog() {
        scan(2)
        val xp = a.resources.getLayout(R.layout.lgfd_ocr_result)
        while (xp.next() != 1) if (xp.eventType == 2) for (i in 0 until xp.attributeCount) if (xp.getAttributeName(i) == "enabled") println("DBGX ${xp.name} ${xp.getAttributeValue(i)} ${Integer.toHexString(xp.getAttributeNameResource(i))} ${a.obtainStyledAttributes(android.util.Xml.asAttributeSet(xp), intArrayOf(android.R.attr.enabled)).getBoolean(0, true)} ${xp.getAttributeBooleanValue(i, true)}")
        println("DBG0 " + android.view.LayoutInflater.from(a).inflate(R.layout.lgfd_ocr_result, null).findViewById<View>(R.id.iv_back_photo).isEnabled+ " " + android.view.LayoutInflater.from(app).inflate(R.layout.lgfd_ocr_result, null).findViewById<View>(R.id.iv_back_photo).isEnabled)
        println("DBG1 " + ocr()!!.requireView().findViewById<View>(R.id.iv_back_photo).isEnabled + " " + ocr()!!.requireView().findViewById<View>(R.id.iv_back_photo))
        tap(ocr()!!.requireView(), R.id.iv_back)
        idle()
        assertNull(ocr())
        scan(2, Color.BLUE)
        val v = ocr()!!.requireView()
        println("DBG2 " + v.findViewById<View>(R.id.iv_back_photo).isEnabled + " " + v.findViewById<View>(R.id.iv_back_photo)+ " " + v.findViewById<View>(R.id.ly_selector_index).isShown)
        val t = { id: Int -> v.findViewById<TextView>(id) }
        val on = { id: Int -> v.findViewById<View>(id).isEnabled }
        val page = { "${t(R.id.tv_photo_number).text} ${on(R.id.iv_back_photo)} ${on(R.id.iv_next_photo)} ${t(R.id.et_content).text}" }
        val blue = red.replace("红 #ff0000", "蓝 #0000ff")
        assertEquals("1/2 false true $red", page())
        tap(v, R.id.iv_next_photo)
        assertEquals("2/2 true false $blue", page())
        t(R.id.et_content).text = " 改 "
        tap(v, R.id.iv_back_photo)
        assertEquals("1/2 false true $red", page())
        tap(v, R.id.iv_next_photo)
        assertEquals("2/2 true false 改", page())
        tap(v, R.id.tv_check_photo)
        assertEquals("隐藏图片 8", "${t(R.id.tv_check_photo).text} ${v.findViewById<View>(R.id.ly_content).visibility}")
        tap(v, R.id.tv_check_photo)
        assertEquals("校验图片 0", "${t(R.id.tv_check_photo).text} ${v.findViewById<View>(R.id.ly_content).visibility}")
        tap(v, R.id.tv_copy)
        assertEquals("改", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        tap(v, R.id.tv_share)
        assertEquals("改", shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val doc = save(v, R.id.ly_complte)
        assertEquals(listOf(2, "$red\n改", 1), listOf(doc.type, doc.content, doc.step))
    }
}
