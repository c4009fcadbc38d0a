/*
 * Checks the recognition modes of CameraScanActivity and PhotoViewModel under Robolectric, plus
 * IdentityService. scan() opens the activity for a contentType once per test and feeds a
 * one-colour bitmap as the camera result. It then answers the next started screen and waits for
 * tv_result or an OcrResultDialog. path() follows one scan with a request made with the key bad,
 * and checks that the earlier LiveData value survives it. Several tests stop server to make
 * network calls fail.
 */
package com.lf.scan.lightpickup

import android.content.*
import android.graphics.*
import android.util.Base64
import android.view.*
import android.widget.*
import app.identity.data.service.IdentityService
import appbase.network.core.upload.Uploader
import com.ajshd.lkisjf.FeedbackRequest
import com.ajshd.lkisjf.qoaksd.NetworkResult.*
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity
import com.ixletra.dialog.*
import com.lf.scan.lightpickup.ui.splash.SplashActivity
import com.norvalin.docscan.PhotoViewModel
import common.base.util.PrefsStore
import core.data.model.FileItem
import kotlinx.coroutines.*
import okhttp3.MultipartBody.Part
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import java.io.*

class RecognitionTest : AppTest() {
    // Set by open(); scan() opens only once per test, so later scans reuse this activity.
    private lateinit var a: CameraScanActivity
    // Read through a getter each time, so it follows whichever activity a holds.
    private val vm get() = a.viewModel
    // Expected text for the solid red 40×30 bitmap. The blue variant changes only the colour part.
    private val red = "尺寸：40x30\n主色：红 #ff0000\n亮度：33%"

    private fun bmp(c: Int) = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
    // Polls c up to 300 times, idling 20 between failed checks. It returns silently if c never
    // holds.
    private fun until(c: () -> Boolean) = repeat(300) { if (!c()) idle(20) }
    // Searches the activity window by default. Dialog fragments pass their own root as v.
    private fun tap(id: Int, v: View = a.window.decorView) = v.findViewById<View>(id).performClick()
    // Returns the most recently added fragment of type F, or null when none is attached.
    private inline fun <reified F> frag() = a.supportFragmentManager.fragments.filterIsInstance<F>().lastOrNull()
    private fun ocr() = frag<OcrResultDialog>()

    private fun open(type: Int) {
        // fetchAccount on a throwaway splash screen starts the key fetch, and the loop waits until
        // baidu_ak is no longer empty.
        buildActivity(SplashActivity::class.java).setup().get().fetchAccount()
        until { PrefsStore.getString("baidu_ak") != "" }
        // contentType picks the mode; the tests below use 10 seal, 9 car, 7 business licence, 8
        // landmark, 3 red wine, 11 stretch restore, 2 OCR and 0 translation.
        a = buildActivity(CameraScanActivity::class.java, Intent().putExtra("contentType", type)).setup().get()
    }

    private fun scan(type: Int, c: Int = Color.RED): CharSequence {
        if (!::a.isInitialized) open(type)
        val s = shadowOf(a)
        tap(R.id.tv_take)
        // RESULT_OK (-1) returns the bitmap in data.
        s.receiveResult(s.nextStartedActivity, -1, Intent().putExtra("data", bmp(c)))
        // The screen started after the camera is answered with code 1009 and its own Intent as
        // data.
        s.nextStartedActivity.let { s.receiveResult(it, 1009, it) }
        val r = a.findViewById<TextView>(R.id.tv_result)
        // OCR mode shows a dialog instead of tv_result, so either one ends the wait. In that mode
        // the returned text is not used.
        until { r.isShown || ocr() != null }
        return r.text
    }

    // The first scan's text must equal want. call then runs with key bad and an empty map. Its Job
    // must complete without being cancelled, and the LiveData read by live must still hold the
    // same object, so the failure does not overwrite the earlier result.
    private fun path(type: Int, want: String, live: PhotoViewModel.() -> Any?, call: PhotoViewModel.(String, HashMap<String, String>) -> Job) {
        assertEquals(want, scan(type))
        val before = vm.live()
        assertFalse(vm.call("bad", hashMapOf()).also { until { it.isCompleted } }.isCancelled)
        assertSame(before, vm.live())
    }

    private fun save(id: Int, v: View = a.window.decorView): FileItem {
        // Creates root folder f and waits for keyEventMessage to report it, so the picker has
        // exactly one root.
        vm.insertFile(FileItem().apply { name = "f"; isFolder = true; timestamp = 1L }, "f")
        until { vm.keyEventMessage.value == "f" }
        tap(id, v)
        // Waits until the picker lists that one root before tapping its save.
        until { frag<FolderPickerDialog>()?.rootFolders?.size == 1 }
        tap(R.id.tv_save, frag<FolderPickerDialog>()!!.requireView())
        until { a.isFinishing }
        // The result is the first non-folder record, the document just saved.
        return runBlocking { vm.cameraRepository.queryFileList() }.first { !it.isFolder }
    }

    // Seal and business licence both expect the red summary text.
    @Test fun seal() = path(10, red, { sealIdentyResult.value }, PhotoViewModel::sealIdenty)
    @Test fun car() = path(9, "红色车辆 1.0", { carQualityResult.value }, PhotoViewModel::carIdenty)
    @Test fun businessLicence() = path(7, red, { businessLicenseResult.value }, PhotoViewModel::businessLicense)
    @Test fun landmark() = path(8, "未识别到地标（40x30，主色红）", { locationResult.value }, PhotoViewModel::locationIdenty)
    @Test fun redWine() = path(3, "红葡萄酒 #ff0000", { redWineResult.value }, PhotoViewModel::redWine)

    @Test
    fun stretchRestore() {
        path(11, "试卷分析", { restoreResult.value }, PhotoViewModel::stretchRestore)
        // The restored image, Base64-decoded from restoreResult, must be written unchanged to the
        // first page path.
        val page = a.paths[0]
        assertArrayEquals(Base64.decode(vm.restoreResult.value!!.image, 0), File(page).readBytes())
        // The saved record has type 11, the recognised text as content, and a JSON array holding
        // that one path.
        assertEquals("11 试卷分析 [\"$page\"]", save(R.id.tv_save).run { "$type $content $imagePaths" })
    }

    @Test
    fun translation() {
        open(0)
        var tok = ""
        // Uploader.upload hands a token back through its callback; the !! fails if it is null.
        Uploader.upload(a, null, object : Uploader.UploadCallback { override fun onUpload(token: String?) { tok = token!! } })
        until { tok != "" }
        // bmp(0) is fully transparent. PNG ignores the quality argument, so the encoding is
        // lossless.
        val png = ByteArrayOutputStream().also { bmp(0).compress(Bitmap.CompressFormat.PNG, 0, it) }
        val part = Part.createFormData("image", "p", png.toByteArray().toRequestBody())
        val f = hashMapOf("from" to "en".toRequestBody())
        // Each call waits until its Job completes and returns the Job, so isCancelled can be
        // checked.
        val go = { t: String -> vm.getTranslation(t, f, part).also { until { it.isCompleted } } }
        go(tok)
        val ok = vm.translationResult.value!!
        // A good token fills translationResult with a non-empty pasteImg and leaves errorFlag
        // unset.
        assertTrue(ok.pasteImg!! != "" && vm.errorFlag.value == null)
        go("bad")
        // A bad token keeps the previous result object and sets errorFlag to true.
        assertEquals(listOf(ok, true), listOf(vm.translationResult.value, vm.errorFlag.value))
        // Reset to false so that the true seen after stopping the server comes from that call. The
        // Job still completes rather than being cancelled.
        vm.errorFlag.value = false
        server.stop()
        assertEquals(listOf(false, true), listOf(go(tok).isCancelled, vm.errorFlag.value))
    }

    @Test fun identityService() = runBlocking {
        val s = IdentityService()
        val (p, m) = "13800000000" to emptyMap<String, Any>()
        assertTrue(s.getSMS(m, p, "login") is Success)
        // A one-digit phone number gets Error.
        assertTrue(s.getSMS(m, "1", "login") is Error)
        // Reads the code the server issued for p, so login can use it.
        val code = server.sentCode(p)
        assertEquals(p, (s.login(m, p, code) as Success).data.phone)
        // The same code fails a second time.
        assertTrue(s.login(m, p, code) is Error)
        assertTrue(s.feedback(FeedbackRequest().apply { content = "x" }) is Success)
        assertTrue(s.feedback(FeedbackRequest()) is Error)
        // A bad key gives an ErrorMessage that is not an Error.
        assertTrue(s.getTranslation("bad", hashMapOf("to" to "zh".toRequestBody()), null).let { it is ErrorMessage && it !is Error })
        server.stop()
        assertTrue(s.login(m, p, code) is Error)
    }

    @Test
    fun ocrDialog() {
        scan(2)
        // The first OCR scan's dialog is closed with iv_back.
        tap(R.id.iv_back, ocr()!!.requireView())
        idle()
        // A separate dialog is shown, edited to y and dismissed. The later blue scan still shows
        // the red text, not y.
        OcrResultDialog(a, null).run { show(a.supportFragmentManager); idle(); requireView().findViewById<TextView>(R.id.et_content).text = "y"; dismiss() }
        idle()
        scan(2, Color.BLUE)
        val v = ocr()!!.requireView()
        // Renders the four views as one string. TextViews give their text and the two arrows give
        // enabled-and-shown, so "1/2 false true" means back is off and next is on for the first of
        // two photos.
        val page = { listOf(R.id.tv_photo_number, R.id.iv_back_photo, R.id.iv_next_photo, R.id.et_content)
            .map { v.findViewById<View>(it) }.joinToString(" ") { (it as? TextView)?.text ?: "${it.isEnabled && it.isShown}" } }
        assertEquals("1/2 false true $red", page())
        tap(R.id.iv_next_photo, v)
        assertEquals("2/2 true false ${red.replace("红 #ff0000", "蓝 #0000ff")}", page())
        // The edit to page 2 survives paging away and back, trimmed from " x " to "x".
        v.findViewById<TextView>(R.id.et_content).text = " x "
        tap(R.id.iv_back_photo, v)
        assertEquals("1/2 false true $red", page())
        tap(R.id.iv_next_photo, v)
        // tv_check_photo disables both arrows; a second tap restores back on page 2.
        tap(R.id.tv_check_photo, v)
        assertEquals("2/2 false false x", page())
        tap(R.id.tv_check_photo, v)
        assertEquals("2/2 true false x", page())
        tap(R.id.tv_copy, v)
        // Copy puts the current page's text on the clipboard.
        assertEquals("x", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        tap(R.id.tv_share, v)
        // Share starts a chooser whose wrapped Intent carries the text in EXTRA_TEXT.
        assertEquals("x", shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Saving through ly_complte stores type 2 and step 1. Its content is both pages' texts
        // joined by a newline.
        assertEquals(listOf(2, "$red\nx", 1), save(R.id.ly_complte, v).run { listOf(type, content, step) })
    }
}
