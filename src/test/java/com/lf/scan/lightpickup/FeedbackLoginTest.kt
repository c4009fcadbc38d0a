/*
 * Drives the complaint, feedback and dialog screens through Robolectric by clicking real views and
 * reading toasts, the clipboard and started intents, rather than calling logic directly. The
 * private helpers look views up by id. until polls the main looper so asynchronous replies can
 * land before assertions run. web launches a captured intent and reports its class, type extra,
 * title and loaded URL as one list, so each page check is a single equality. Toast checks read
 * only the latest toast, so each one relies on the action just before it being the last to toast.
 */
package com.lf.scan.lightpickup

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.feature.ui.record.bean.DocumentItem
import app.feature.ui.record.dialog.*
import com.app.main.web.WebViewActivity
import com.galrarel.aqzmsk.feedback.*
import com.lf.scan.lightpickup.R.id.*
import com.obmeren.app.*
import common.base.util.PrefsStore
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class FeedbackLoginTest : AppTest() {
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private val Activity.v get() = window.decorView
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    // Polls until done holds or five seconds pass, idling 20 ms per round, then asserts done once
    // more so a timeout fails the test instead of returning silently.
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) idle(20)
        assertTrue(done())
    }
    private fun web(i: Intent): List<Any?> {
        // The intent is always launched as WebViewActivity whatever its component, so the first
        // element still reports the class the app asked for while the rest come from the page
        // actually shown.
        val w = buildActivity(WebViewActivity::class.java, i).setup().get()
        // A missing type extra reads as -1, which separates intents that never set it from those
        // that set 0.
        return listOf(i.component!!.className, i.getIntExtra("type", -1), w.v.text(tv_title), shadowOf(w.findViewById<WebView>(web_view)).lastLoadedUrl)
    }

    /** Complaint entry: SMS login (sent code only) opens feedback; filing, settings open pages. */
    @Test
    fun complaintEntryLogsInThenOpensFeedbackAndPages() {
        val main = buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.v.click(tv_tsjb)
        val dialog = ShadowDialog.getLatestDialog()
        val d = dialog.window!!.decorView
        d.type(et_login_phone, "13800138000")
        d.click(tv_get_code)
        until { toast() == app.getString(R.string.login_code_sent) }
        // Reads back the exact code the server recorded for this phone, so the login never has to
        // guess it.
        val sent = server.sentCode("13800138000")!!
        // A leading 0 makes a code that can never equal the sent one; the check below requires
        // that a rejected code starts no screen.
        d.type(et_login_code, "0$sent")
        d.click(tv_login)
        until { toast() == "验证码错误" }
        assertNull(shadowOf(main).nextStartedActivity)
        d.type(et_login_code, sent)
        d.click(tv_login)
        // Success is judged by the dialog closing rather than by a toast, and only then is the
        // feedback screen expected.
        until { !dialog.isShowing }
        val i = shadowOf(main).nextStartedActivity
        // The complaint entry must pass jubao_type 11; the default 0 would reveal a missing extra.
        assertEquals(FeedbackActivity::class.java.name to 11, i.component!!.className to i.getIntExtra("jubao_type", 0))
        main.v.click(ll_beian)
        val beian = "https://beian.miit.gov.cn/#/Integrated/recordQuery"
        // The filing entry names WebPageActivity and sets no type extra, hence -1, while web still
        // renders it through WebViewActivity.
        assertEquals(listOf("com.app.main.web.WebPageActivity", -1, "备案", beian), web(shadowOf(main).nextStartedActivity))
        // The agreement page is expected to load whatever URL is stored under user_agreement, so
        // it is stored before SettingsActivity is built.
        PrefsStore.put("user_agreement", beian)
        val s = buildActivity(SettingsActivity::class.java).setup().get()
        s.v.click(tv_user_agreement)
        assertEquals(listOf(WebViewActivity::class.java.name, 0, "用户协议", beian), web(shadowOf(s).nextStartedActivity))
    }

    /** Feedback: title, counter, 200 toast, copy, bad forms unsent, codes sent, reply, close. */
    @Test
    fun feedbackFormValidatesSendsAndCloses() {
        // Without jubao_type the plain feedback title shows; with 11 the complaint title replaces
        // it.
        assertEquals("意见反馈", buildActivity(FeedbackActivity::class.java).setup().get().v.text(tv_title))
        val a = buildActivity(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java).putExtra("jubao_type", 11)).setup().get()
        val v = a.v
        assertEquals("投诉举报", v.text(tv_title))
        // The counter counts trimmed text: five characters padded with spaces read as 2/200.
        v.type(et_idea, "  ab ")
        assertEquals("2/200", v.text(tv_number))
        // 201 characters, one over the 200 limit, must raise the limit toast.
        v.type(et_idea, "x".repeat(201))
        assertEquals("已达到最大输入限制", toast())
        v.click(tv_lxkf)
        // tv_lxkf opens a contact dialog whose copy button puts a fixed number on the clipboard.
        ShadowDialog.getLatestDialog().window!!.decorView.click(tv_copy_qq)
        assertEquals("123456789", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // Resets toasts first, so the returned text belongs to this submission alone, or is null
        // if the form raised none.
        val submit = { p: String, c: String ->
            ShadowToast.reset()
            v.type(et_phone, p)
            v.type(et_idea, c)
            v.click(tv_commit)
            toast()
        }
        // Ten digits, and eleven digits starting with 12, both fail the phone check;
        // whitespace-only content then fails the empty check.
        assertEquals("请输入正确的手机号码", submit("1380013800", "hi"))
        assertEquals("请输入正确的手机号码", submit("12800138000", "hi"))
        assertEquals("反馈内容或者联系人不能为空", submit("13800138000", " \n "))
        // None of the rejected forms may reach the server.
        assertTrue(server.feedbacks().isEmpty())
        // Each radio id is paired with the feedbackType code the server must receive; rb_jy comes
        // last with code 1.
        val types = listOf(rb_ts to 2, rb_gz to 3, rb_qt to 99, rb_jy to 1)
        types.forEachIndexed { n, (id, code) ->
            v.click(id)
            // After each click, only the clicked button carries the selected colour and every
            // other one the normal colour.
            for ((b, _) in types) assertEquals(app.getColor(if (b == id) R.color.feedback_type_selected else R.color.feedback_type_normal),
                a.findViewById<TextView>(b).currentTextColor)
            // The content is padded with spaces, but the stored JSON must end with the trimmed
            // text, so trimming happens before sending.
            submit("13800138000", " idea $n ")
            // Reply numbers count from 1, so submission index n expects number n + 1.
            until { toast() == "反馈已收到，编号 ${n + 1}" }
            assertTrue(server.feedbacks()[n].endsWith("idea $n\",\"contactInformation\":\"13800138000\",\"feedbackType\":$code}"))
        }
        // By the end of the successful sends, the activity is finishing.
        assertTrue(a.isFinishing)
    }

    /** Unopened dialogs as a user would use them (none has a host screen). */
    @Test
    fun dialogsAnswerTheirButtons() {
        // A bare FragmentActivity hosts every dialog, since none is tied to a screen of its own.
        val host = buildActivity(FragmentActivity::class.java).setup().get()
        val calls = ArrayList<Any>()
        val action = ActionDialog(host)
        action.listener = object : ActionDialog.Listener {
            override fun onEdit() { calls += "edit" }
            override fun onDelete() { calls += "delete" }
        }
        val confirm = ConfirmDialog(host)
        confirm.setOnConfirmListener(object : ConfirmDialog.Listener { override fun onConfirm() { calls += "confirm" } })
        // Each button must close its dialog; iv_close and tv_cancel close it without adding
        // anything to calls.
        for ((d, id) in listOf(action to iv_edit, action to iv_delete, action to iv_close, confirm to tv_out, confirm to tv_cancel)) {
            d.show()
            d.window!!.decorView.click(id)
            assertFalse(d.isShowing)
        }
        // The confirm window width is 80% of the screen width, truncated: 1080 px gives 864.
        assertEquals((app.resources.displayMetrics.widthPixels * 0.8f).toInt(), confirm.window!!.attributes.width)
        val feel = FeelDialog(host)
        feel.setOnSelectListener(object : FeelDialog.Listener { override fun onSelect(item: DocumentItem) { calls += item.name } })
        feel.show()
        idle()
        // The !! on each icon fails the test if any feel item's drawable is missing, and every
        // item name must appear on screen.
        assertTrue(Screens.show(feel.window!!.decorView, "feel").containsAll(feel.feelList.map { app.getDrawable(it.icon)!!; it.name }))
        // Clicking the item at position 3 must report its name and close the dialog.
        feel.findViewById<RecyclerView>(rcv_weather).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(listOf("edit", "delete", "confirm", "幸福"), calls)
        assertFalse(feel.isShowing)
        // Shown through the fragment manager; idle lets the transaction run before requireView is
        // read.
        val m = MessageDialog()
        m.messageResId = R.string.login_code_sent
        m.show(host.supportFragmentManager, null)
        idle()
        assertEquals(app.getString(R.string.login_code_sent), m.requireView().text(tvMessage))
    }
}
