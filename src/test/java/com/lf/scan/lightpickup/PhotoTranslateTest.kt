/*
 * Drives the photo-translation flow end to end under Robolectric. shoot() walks from the splash
 * screen's dialog through MainActivity and DetailActivity to a faked camera result. It returns the
 * Intent that DetailActivity starts next, and each test opens CameraTranslateActivity with that
 * Intent. translate() then waits until either the save button shows or a dialog is up. Checks read
 * views by id and dialogs through ShadowDialog's latest one, except where a test sets the view
 * model's result directly.
 */
package com.lf.scan.lightpickup

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.View.*
import android.widget.*
import androidx.fragment.app.FragmentActivity
import app.repository.camera.CameraRepository
import com.ajshd.lkisjf.TranslationResponse
import com.lf.scan.lightpickup.R.id.*
import com.lf.scan.lightpickup.ui.splash.SplashActivity
import com.obmeren.app.MainActivity
import com.solmevio.ui.translate.*
import com.tools.translate.view.*
import common.base.util.PrefsStore
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.random.Random

class PhotoTranslateTest : AppTest() {
    /**
     * Polls ok up to 300 times, calling idle(30) only while it is false. If ok never holds, the
     * helper returns silently, so the assertion that follows is what fails.
     */
    private fun until(ok: () -> Boolean) = repeat(300) { if (!ok()) idle(30) }
    private fun Activity.v(id: Int) = findViewById<View>(id)
    private fun Activity.t(id: Int) = (v(id) as TextView).text.toString()
    /**
     * Only a dialog that is still showing counts; a dismissed latest dialog gives null.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    /**
     * The !! throws when no dialog is showing.
     */
    private fun d(id: Int) = dialog()!!.findViewById<TextView>(id)
    private fun tap(v: View) { v.performClick(); idle() }
    /**
     * Returns the bitmap on the content ImageView. It is null when the drawable is missing or is
     * not a BitmapDrawable, as after an undecodable reply.
     */
    private fun Activity.shown() = ((v(iv_translation_content) as ImageView).drawable as? BitmapDrawable)?.bitmap
    /**
     * The save button turning visible is taken as the sign that a translation finished.
     */
    private fun Activity.ready() = v(tv_save).visibility == VISIBLE
    private fun open(i: Intent) = buildActivity(CameraTranslateActivity::class.java, i).setup().get()
    /**
     * Returns as soon as the result is ready or a dialog is showing, so callers must check which
     * of the two happened.
     */
    private fun translate(i: Intent) = open(i).also { a -> until { a.ready() || dialog() != null } }

    private fun shoot(pick: Boolean = false): Pair<DetailActivity, Intent> {
        val splash = buildActivity(SplashActivity::class.java).setup().get()
        // Accepts the dialog the splash screen shows on setup.
        tap(ShadowDialog.getLatestDialog().findViewById(tv_agree))
        // Waits until a non-empty baidu_sk is stored in PrefsStore before going on.
        until { PrefsStore.getString("baidu_sk").isNotEmpty() }
        // Advances the clock three seconds, so the splash screen's next started activity is there
        // when MainActivity is built from it.
        idleFor(Duration.ofSeconds(3))
        val main = buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        PrefsStore.put("token", "t")
        main.v(tv_pzfy).performClick()
        val detail = buildActivity(DetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        if (pick) pick(detail)
        detail.v(tv_take_photo).performClick()
        // The photo button must start the camera for a result. Its Intent is kept so the fake
        // result can be matched to it.
        val camera = shadowOf(detail).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // Random pixels OR-ed with Color.BLACK (0xFF000000) all get alpha 255, so the 1600×1200
        // photo is opaque. translatesTogglesAndSaves later expects it at 800 wide, half this
        // width.
        val photo = IntArray(1600 * 1200) { Random.nextInt() or Color.BLACK }
        // -1 is Activity.RESULT_OK. The bitmap travels in the data extra, where
        // ACTION_IMAGE_CAPTURE puts its thumbnail.
        shadowOf(detail).receiveResult(camera, -1, Intent().putExtra("data", Bitmap.createBitmap(photo, 1600, 1200, ARGB_8888)))
        // Returns DetailActivity together with the Intent it starts after the result, which
        // CameraTranslateActivity is opened with.
        return detail to shadowOf(detail).nextStartedActivity
    }

    private fun pick(a: FragmentActivity) {
        tap(a.v(ly_translation))
        // single() fails unless the tap added exactly one LanguageSelectDialog.
        val d = a.supportFragmentManager.fragments.filterIsInstance<LanguageSelectDialog>().single().requireView()
        // Both wheels, source ry_form and target ry_to, scroll by 88 dp converted to pixels (264
        // px at density 3). detailPicksLanguagesAndShoots shows this lands on 中文 and 日语.
        for (id in intArrayOf(ry_form, ry_to)) d.findViewById<WheelView>(id).scrollTo(0, (88 * a.resources.displayMetrics.density).toInt())
        tap(d.findViewById(tv_confirm))
    }

    /** DetailActivity picks the languages and hands them on with the photo. */
    @Test
    fun detailPicksLanguagesAndShoots() {
        // shoot(true) picks the languages on DetailActivity before taking the photo.
        val (detail, next) = shoot(true)
        assertEquals("中文" to "日语", detail.t(tv_form) to detail.t(tv_to))
        assertEquals(CameraTranslateActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("zh", "jp", "中文", "日语"), listOf("from", "to", "fromTxt", "toTxt").map { next.getStringExtra(it) })
    }

    /** Compressed, translated, shown; taps toggle, the hint hides; save stores it, result 996. */
    @Test
    fun translatesTogglesAndSaves() {
        val (detail, next) = shoot()
        val a = translate(next)
        val translated = a.shown()!!
        // The translated image is 800 px wide, half of the 1600 px photo from shoot().
        assertEquals(800, translated.width)
        assertEquals("点击图片切换原图", a.t(tv_qh))
        // The waits here are timed around the hint. After the tap it shows the other caption, and
        // about two seconds later it is hidden.
        idle(2000)
        a.v(iv_translation_content).performClick()
        idle(1500)
        assertEquals(VISIBLE to "点击图片切换译图", a.v(tv_qh).visibility to a.t(tv_qh))
        idle(2000)
        assertEquals(GONE, a.v(tv_qh).visibility)
        idleFor(Duration.ofMillis(600))
        a.v(iv_translation_content).performClick()
        // The second tap must bring back the very same translated Bitmap object, so toggling
        // reuses it rather than decoding again.
        assertSame(translated, a.shown())
        a.v(tv_save).performClick()
        until { a.isFinishing }
        // Saving finishes the activity with result code 996.
        assertEquals(996, shadowOf(a).resultCode)
        // Reads the saved record straight from CameraRepository through Koin. single() requires
        // exactly one file in the list.
        val doc = runBlocking { GlobalContext.get().koin.get<CameraRepository>().queryFileList() }.single()
        assertEquals(0 to 6, doc.type to doc.step)
        // imagePaths is a JSON array whose first path decodes to the 800-wide image.
        assertEquals(800, BitmapFactory.decodeFile(JSONArray(doc.imagePaths).getString(0)).width)
        // Handing 996 back for the Intent DetailActivity started must make DetailActivity finish
        // too.
        shadowOf(detail).receiveResult(next, 996, Intent())
        assertTrue(detail.isFinishing)
    }

    /** Back and reshoot ask first: cancel stays, confirm closes. */
    @Test
    fun reshootAndBackAskFirst() {
        val a = translate(shoot().second)
        // Back opens a confirmation dialog titled 提示 instead of leaving, and cancel keeps the
        // activity alive.
        a.onBackPressed()
        assertEquals("提示", "${d(tv_title).text}")
        tap(d(tv_cancel))
        assertFalse(a.isFinishing)
        // Reshoot opens its own dialog titled 重拍替换; confirming it finishes the activity.
        a.v(tv_agin_shoot).performClick()
        assertEquals("重拍替换", "${d(tv_title).text}")
        tap(d(tv_confirm))
        assertTrue(a.isFinishing)
    }

    /** The language bar's dialog shows the names and translates again. */
    @Test
    fun languageBarTranslatesAgain() {
        val a = translate(shoot().second)
        val old = a.shown()
        pick(a)
        assertEquals("中文" to "日语", a.t(tv_form) to a.t(tv_to))
        // Picking languages again starts a new translation at once, so the save button hides until
        // it ends. The new bitmap must be a different object from the old one.
        assertFalse(a.ready())
        until { a.ready() }
        assertNotSame(old, a.shown())
    }

    /** Failed translation: no-text dialog; undecodable reply: no toggle, no save. */
    @Test
    fun noTextAndFailedDecode() {
        val next = shoot().second
        // A blank 64×64 WEBP is written to the cache and set under photos on a copy of the shoot()
        // Intent.
        val webp = File(app.cacheDir, "p.webp").apply { outputStream().use { Bitmap.createBitmap(64, 64, ARGB_8888).compress(Bitmap.CompressFormat.WEBP, 80, it) } }
        val failed = translate(Intent(next).putExtra("photos", webp.path))
        // The blank image ends in the dialog whose message starts with 没有检测到, and the save button
        // stays hidden.
        assertTrue("${d(tv_message).text}".startsWith("没有检测到"))
        assertFalse(failed.ready())
        tap(d(tv_confirm))
        assertTrue(failed.isFinishing)

        // After baidu_sk is overwritten, the activity is opened without waiting for a result.
        PrefsStore.put("baidu_sk", "wrong")
        val a = open(next)
        // The result is set by hand to nine zero bytes in Base64. These do not decode to an image,
        // so nothing is shown.
        a.viewModel.translationResult.value = TranslationResponse(Base64.encodeToString(ByteArray(9), 0))
        assertNull(a.shown())
        a.v(iv_translation_content).performClick()
        // With no translated image, a tap leaves the hint on its first caption.
        assertEquals("点击图片切换原图", a.t(tv_qh))
        a.v(tv_save).performClick()
        // Save then asks for confirmation. Confirming finishes the activity without the 996
        // result.
        tap(d(tv_confirm))
        assertTrue(a.isFinishing)
        assertNotEquals(996, shadowOf(a).resultCode)
    }
}
