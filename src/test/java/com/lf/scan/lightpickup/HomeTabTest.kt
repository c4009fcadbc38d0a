/*
 * Covers the home tab by driving its SmartRefreshLayout with autoRefresh and autoLoadMore, judging
 * each step by the joke adapter's row count and the layout's refresh state. open() launches
 * MainActivity with the splash tag and waits for the first 20 rows. v() looks views up inside
 * fragmentOne, so it works only after open(). until polls for up to eight seconds, advancing both
 * the looper and wall-clock time so work on other threads gets real time.
 */
package com.lf.scan.lightpickup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.joke.adapter.SmileAdapter
import com.obmeren.app.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.net.*
import java.time.Duration
import kotlin.concurrent.thread

/** MainActivity's home tab: joke list, entries behind login, top bar, container. */
class HomeTabTest : AppTest() {
    private lateinit var main: MainActivity
    /**
     * The cast to T is unchecked, so a wrong type fails where the view is used.
     */
    private fun <T : View> v(id: Int): T = main.fragmentOne!!.requireView().findViewById(id)
    private val refresh get() = v<SmartRefreshLayout>(R.id.refreshLayout)
    private val jokes get() = (v<RecyclerView>(R.id.rcv_everyday).adapter as SmileAdapter).data

    private fun open() = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("tag", "splash"))
        .setup().also { main = it.get(); settled(20) }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done() && System.currentTimeMillis() < end) { idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        assertTrue(done())
    }

    /**
     * Settled means the row count equals n and no refresh or load is running; the default n is the
     * current count, which just waits for the spinner to stop.
     */
    private fun settled(n: Int = jokes.size) = until { jokes.size == n && refresh.state == RefreshState.None }

    private fun pull(more: Boolean, n: Int = jokes.size) {
        assertTrue(if (more) refresh.autoLoadMore() else refresh.autoRefresh())
        // Asserts that the pull actually started before waiting, so an ignored pull cannot pass as
        // settled.
        assertNotEquals(RefreshState.None, refresh.state); settled(n)
    }

    /** Page 1 (app key sent) on start; load more appends page 2 (5 rows: load-more off); refresh replaces it with page 1. */
    @Test
    fun jokeListLoadsAppendsAndReplaces() {
        open()
        assertTrue(Screens.show(main, "home-jokes").contains("2024-06-25 21:10:00"))
        // Page 2 adds 5 rows (20 + 5 = 25); that short page turns load more off, which the false
        // return below confirms.
        pull(true, 25)
        assertFalse(refresh.autoLoadMore())
        // Refresh drops back to page 1's 20 rows and makes loading more possible again.
        pull(false, 20)
        pull(true, 25)
    }

    /** msg not "ok" keeps the list; refused connection and dropped TLS handshake stop the spinner, only the latter toasts. */
    @Test
    fun failedRepliesKeepListAndStopSpinner() {
        open()
        val loop = InetAddress.getLoopbackAddress()
        val bad = HttpServer.create(InetSocketAddress(loop, 0), 0)
        bad.createContext("/") {
            // A 200 reply whose msg is not ok and whose list is empty; the shown list must stay as
            // it was.
            val b = """{"msg":"APPKEY不存在","result":{"list":[]}}""".toByteArray()
            // A length of 0 makes the JDK server use chunked transfer.
            it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write(b) }
        }
        bad.start()
        val tls = ServerSocket(0, 50, loop)
        // Accepts and immediately closes every connection, so an https request fails during the
        // handshake.
        thread(isDaemon = true) { runCatching { while (true) tls.accept().close() } }
        try {
            // Points the joke requests at this server through the system property, which finally
            // clears so later tests get the default.
            System.setProperty("app.net.baseUrl.4", "http://127.0.0.1:${bad.address.port}/")
            pull(false)
            // With the server stopped, the next pull meets a refused connection, which must stop
            // the spinner without a toast.
            bad.stop(0)
            pull(true)
            assertNull(ShadowToast.getTextOfLatestToast())
            System.setProperty("app.net.baseUrl.4", "https://127.0.0.1:${tls.localPort}/")
            pull(true)
            assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        } finally {
            System.clearProperty("app.net.baseUrl.4")
        }
    }

    /** Logged out, each entry asks for login, and SMS-code login runs it; logged in, each opens its screen, which shows. */
    @Test
    fun entriesOpenTheirScreensBehindLogin() {
        open()
        val scans = listOf(R.id.iv_wdsm, R.id.iv_dzzj, R.id.iv_wzsb, R.id.tv_yyzzhy, R.id.rl_clsb, R.id.iv_yzsb, R.id.iv_sjfx)
            .zip(listOf(0, 1, 2, 7, 9, 10, 11)) { id, t -> id to "CameraScanActivity $t" }
        val entries = listOf(R.id.iv_set to "SettingsActivity", R.id.tv_tsjb to "FeedbackActivity 11") + scans + listOf(
            R.id.tv_pzfy to "DetailActivity", R.id.iv_gszh to "CompanyActivity",
            R.id.ll_beian to "WebPageActivity 备案 https://beian.miit.gov.cn/#/Integrated/recordQuery"
        )
        val started = shadowOf(main)
        fun name(i: Intent) = i.component!!.shortClassName.substringAfterLast('.')
        // Short class name plus the extras' values in sorted key order, e.g. FeedbackActivity 11;
        // null when nothing was started.
        fun opened() = started.nextStartedActivity?.let { i -> "${name(i)} ${i.extras?.let { e -> e.keySet().sorted().map { e.get(it) } }.orEmpty().joinToString(" ")}".trim() }
        fun launch(i: Intent) = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
        // Clicks in reverse so iv_set is last and its dialog is the latest; completing that login
        // must open SettingsActivity.
        for ((id) in entries.reversed()) { v<View>(id).performClick(); assertNull(opened()) }
        // Every entry shows its own login dialog instead of starting a screen.
        assertEquals(entries.size, ShadowDialog.getShownDialogs().size)
        val login = ShadowDialog.getLatestDialog()
        val phone = "13800138000"
        login.findViewById<EditText>(R.id.et_login_phone).setText(phone)
        login.findViewById<View>(R.id.tv_get_code).performClick(); until { server.sentCode(phone) != null }
        login.findViewById<EditText>(R.id.et_login_code).setText(server.sentCode(phone))
        login.findViewById<View>(R.id.tv_login).performClick(); until { !login.isShowing }
        assertEquals("SettingsActivity", opened())
        idleFor(Duration.ofSeconds(1))
        // peek keeps each intent for launching later, while opened() consumes it and checks it.
        val intents = entries.map { (id, want) -> v<View>(id).performClick(); started.peekNextStartedActivity().also { assertEquals(want, opened()) } }
        // Launches the settings screen and the last three: detail, company and the filing web
        // page.
        for (i in intents.take(1) + intents.takeLast(3)) {
            val screen = launch(i)
            assertFalse(screen.isFinishing); assertTrue(Screens.show(screen, "home-" + name(i)).isNotEmpty())
            // Only intents with a url extra are checked against the WebView's last loaded URL.
            if (i.hasExtra("url")) assertEquals(i.getStringExtra("url"), shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
            if (i == intents[0]) {
                screen.findViewById<View>(R.id.tv_user_agreement).performClick()
                val web = launch(shadowOf(screen).nextStartedActivity)
                assertTrue(Screens.show(web, "home-web").contains(app.getString(R.string.settings_user_agreement)))
            }
        }
    }

    /** The top bar gets the status bar height over its 12dp padding; fl_container is filled once, on first resume. */
    @Test
    fun topBarPaddedAndContainerFilledOnce() {
        val controller = open()
        val res = main.resources
        val bar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"))
        assertTrue(bar > 0)
        // 12 dp in pixels, truncated, plus the status bar: at density 2 with a 48 px bar, 24 + 48
        // = 72.
        assertEquals((12 * res.displayMetrics.density).toInt() + bar, v<View>(R.id.ll_home_top).paddingTop)
        assertEquals(1, v<FrameLayout>(R.id.fl_container).childCount)
        // A pause and resume must not add a second child.
        controller.pause().resume()
        assertEquals(1, v<FrameLayout>(R.id.fl_container).childCount)
        assertTrue(Screens.show(main, "home-top").contains(app.getString(R.string.ui_container_text)))
    }
}
