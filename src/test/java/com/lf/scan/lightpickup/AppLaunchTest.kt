/*
 * Runs the app under Robolectric through AppTest. It checks Koin wiring and consent-gated startup,
 * the splash's dialog, its 3 s hand-off and the keys it stores, and the agreement links fetched
 * from RemoteServicesServer. It also checks tab switching and restore in MainActivity and two
 * simple screens. The helpers poll PrefsStore while idling the main looper, because background
 * work posts its results back to it.
 */
package com.lf.scan.lightpickup

import android.view.*
import android.widget.*
import com.airbnb.lottie.LottieAnimationView
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity
import com.lf.scan.lightpickup.ui.splash.SplashActivity
import com.meltedor.app.MainApplication
import com.obmeren.app.*
import common.base.util.PrefsStore
import common.config.store.IdentityService
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.context.*
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.time.Duration.ofMillis

class AppLaunchTest : AppTest() {
    /**
     * setup runs create, start, resume and visible, so the consent dialog and startup work are
     * already in place when the activity is returned.
     */
    private fun splash() = buildActivity(SplashActivity::class.java).setup().get()
    /**
     * Umeng initialisation is detected through a UMConfigure log entry whose message begins with
     * init.
     */
    private fun umeng() = ShadowLog.getLogsForTag("UMConfigure").any { it.msg.startsWith("init") }
    /**
     * An empty value means the key has not been stored yet, so it idles 50 ms; the value is
     * returned either way.
     */
    private fun key(k: String) = PrefsStore.getString(k).also { if (it.isEmpty()) idle(50) }
    /**
     * Polls up to 100 times, roughly six seconds at most, and never fails on its own; the caller's
     * assertion decides.
     */
    private fun wait(k: String) = repeat(100) { key(k) }
    /**
     * nextStartedActivity removes the intent from the queue, so a second call sees the next one or
     * null.
     */
    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Koin resolves all 16 types (5 view models); channel stored; Umeng and callbacks only with consent. */
    @Test
    fun applicationStart() {
        val koin = GlobalContext.get().koin
        val types = koin.rootScope.beanRegistry.getAllDefinitions().map { it.primaryType }
        assertEquals(16, types.size)
        // Asking Koin for each primary type proves that every definition, together with its
        // dependencies, can be built.
        types.forEach { assertTrue(it.isInstance(koin.get<Any>(it, null, null))) }
        assertEquals("official", key("cpt_chl"))
        // Reads the Application's own lifecycle-callback list by reflection to see whether the app
        // registered itself.
        val callbacks = ReflectionHelpers.getField<List<*>>(app, "mActivityLifecycleCallbacks")
        assertFalse(umeng() || app in callbacks)
        IdentityService.enabled.setEnabled(true)
        // Koin has to be stopped before onCreate runs again, because starting it twice throws;
        // this reruns startup with consent now on.
        stopKoin()
        (app as MainApplication).onCreate()
        assertTrue(umeng() && app in callbacks)
    }

    /** Splash: consent, animation, keys, MainActivity after 3 s; no dialog later; back ignored. */
    @Test
    fun splashConsent() {
        val refused = splash()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(refused.isFinishing && !IdentityService.enabled.isEnabled() && !umeng())
        val first = splash()
        val dialog = ShadowDialog.getLatestDialog()
        val lottie = first.findViewById<LottieAnimationView>(R.id.iv_ani)
        // Lottie loads its composition asynchronously, so this waits up to 100 rounds of 50 ms for
        // it.
        repeat(100) { if (lottie.composition == null) idle(50) }
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(IdentityService.enabled.isEnabled() && umeng() && lottie.isShown && lottie.isAnimating)
        ShadowChoreographer.setPaused(true)
        // 2990 ms and then 10 more bracket the 3 s delay: nothing has started just before it, and
        // MainActivity starts right at it.
        idleFor(ofMillis(2990))
        assertNull(started(first))
        idleFor(ofMillis(10))
        // peekNextStartedActivity leaves the intent queued, so started(first) on the next line can
        // still read it.
        assertTrue(shadowOf(first).peekNextStartedActivity().getStringExtra("tag") == "splash" && first.isFinishing)
        assertEquals(MainActivity::class.java.name, started(first))
        wait("sk")
        // Four keys, each longer than 9 characters and all different, must have been stored by
        // startup.
        assertEquals(4, "baidu_ak baidu_sk ak sk".split(" ").map { key(it) }.filter { it.length > 9 }.toSet().size)
        val again = splash()
        assertSame(dialog, ShadowDialog.getLatestDialog())
        // a is 0 then 1, ACTION_DOWN then ACTION_UP, which together make a full Back press.
        for (a in 0..1) again.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK))
        assertFalse(again.isFinishing)
        idleFor(ofMillis(3000))
        assertEquals(MainActivity::class.java.name, started(again))
    }

    /** Agreement links by protocolType, kept on failure; fixed links on baidu. */
    @Test
    fun agreementLinks() {
        // Pairs protocolType codes with PrefsStore keys: 1 privacy, 2 user, 7 sdk_list, 8
        // detailed_list.
        val keys = listOf(1, 2, 7, 8).zip("privacy user sdk_list detailed_list".split(" ").map { it + "_agreement" }).toMap()
        splash()
        keys.values.forEach { wait(it) }
        val links = keys.map { (type, k) -> "${server.baseUrl()}agreement/$type.html".also { assertEquals(it, key(k)) } }
        // With the server stopped, a fresh splash must leave the links stored earlier unchanged.
        server.stop()
        splash()
        idle(500)
        assertEquals(links, keys.values.map { key(it) })
        // Rewrites the UMENG_CHANNEL meta-data, so the next splash stores the fixed links instead
        // of fetched ones.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("UMENG_CHANNEL", "baidu")
        splash()
        keys.values.forEach { assertTrue(key(it).startsWith("https://h5.sampleco.example/")) }
    }

    /** Tabs, camera button, last_position and the restored tabs (home shown) over a recreate, Back twice. */
    @Test
    fun mainTabs() {
        val controller = buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val fm = main.supportFragmentManager
        fun <T : View> view(p: String, i: Int) = main.findViewById<T>(main.resources.getIdentifier(p + "one two three four".split(" ")[i], "id", app.packageName))
        val on = listOf(R.drawable.tools_selected, R.drawable.file_selected, R.drawable.select_selected, R.drawable.mine_selected)
        val off = listOf(R.drawable.tool, R.drawable.file, R.drawable.select, R.drawable.mine)
        // Visits tabs 1, 2, 3, 0 and 2: each click must commit a transaction, and clicking the tab
        // already shown must commit none.
        for (n in listOf(1, 2, 3, 0, 2)) {
            val tab = view<View>("ll_", n).apply { performClick() }
            assertTrue(fm.executePendingTransactions())
            val fragments = main.run { listOf(fragmentOne, fragmentTwo, fragmentThree, fragmentFour) }
            for (i in 0..3) {
                assertEquals(i == n, fragments[i]?.isVisible == true)
                assertEquals(main.getColor(if (i == n) R.color.colorAccent else R.color.first_tab), view<TextView>("tv_", i).currentTextColor)
                assertSame(main.getDrawable((if (i == n) on else off)[i])!!.constantState, view<ImageView>("iv_", i).drawable.constantState)
            }
            tab.performClick()
            assertFalse(fm.executePendingTransactions())
        }
        assertEquals(4, fm.fragments.count { it.id == R.id.flContent })
        main.findViewById<View>(R.id.iv_main_camera).performClick()
        assertEquals(0, shadowOf(main).peekNextStartedActivity().extras!!["contentType"])
        assertEquals(CameraScanActivity::class.java.name, started(main))
        main.lastPosition = 3
        // recreate saves and restores state, so lastPosition 3 survives, yet only fragmentOne ends
        // up visible.
        val again = controller.recreate().get()
        assertEquals(3, again.lastPosition)
        again.supportFragmentManager.executePendingTransactions()
        val tabs = again.supportFragmentManager.fragments.filter { it.id == R.id.flContent }
        assertEquals(listOf(again.fragmentOne), tabs.filter { it.isVisible })
        assertEquals(4, tabs.size)
        // Subtracting gap makes the previous press appear that many ms older. The first press and
        // one 2100 ms later only toast, and a press 1900 ms later finishes the activity.
        for (gap in listOf(0L, 2100, 1900)) again.run { lastBackPressTime -= gap; onBackPressed() }
        assertTrue(ShadowToast.shownToastCount() == 2 && again.isFinishing)
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
    }

    /** PlaceholderFragment and com.obmeren.app.MessageDialog show their layouts. */
    @Test
    fun placeholderAndMessage() {
        val host = buildActivity(PlaceholderFragment::class.java).setup().get()
        assertTrue(Screens.show(host, "placeholder").contains(app.getString(R.string.placeholder_text)))
        for (res in listOf(null, R.string.tab_four_empty)) {
            // A null messageResId must fall back to the loading string.
            val dialog = MessageDialog().apply { messageResId = res; show(host.supportFragmentManager, "m") }
            idle()
            assertTrue(Screens.show(dialog.requireView(), "msg").contains(app.getString(res ?: R.string.loading)))
        }
    }
}
