package com.lf.scan.lightpickup

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.data.repository.*
import app.data.repository.source.DataSource
import app.network.api.ApiFactory
import app.ui.factory.app.PageScreen
import com.airbnb.lottie.LottieAnimationView
import com.appbase.common.viewmodel.AppViewModel
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity
import com.lf.scan.lightpickup.ui.splash.SplashActivity
import com.meltedor.app.MainApplication
import com.norvalin.docscan.*
import com.obmeren.app.*
import com.obmeren.docscan.HomeViewModel
import common.base.util.PrefsStore
import common.config.store.IdentityService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

class AppLaunchTest : AppTest() {
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    private fun umeng() = ShadowLog.getLogsForTag("UMConfigure").any { it.msg.startsWith("init") }
    private fun waitFor(key: String) { for (i in 0..100) if (PrefsStore.getString(key).isEmpty()) idle(50) }
    private fun key(k: String) = PrefsStore.getString(k)

    /** Koin resolves every bound type and view model; channel stored; Umeng and callbacks only with consent. */
    @Test
    fun applicationStartsKoinChannelAndAnalytics() {
        val types = listOf(PhotoViewModel::class, FeedbackViewModel::class, InstallAppViewModel::class, HomeViewModel::class,
            AppViewModel::class, DataSource::class, Settings::class, LocalRepository::class, RemoteRepository::class,
            Repository::class, PageScreen::class)
        val resolveAll = { types.forEach { assertTrue(it.isInstance(GlobalContext.get().koin.get<Any>(it, null, null))) } }
        resolveAll()
        assertEquals("official", key("cpt_chl"))
        val callbacks = ReflectionHelpers.getField<List<*>>(app, "mActivityLifecycleCallbacks")
        assertFalse(umeng() || app in callbacks)
        IdentityService.enabled.setEnabled(true)
        stopKoin()
        (app as MainApplication).onCreate()
        resolveAll()
        assertTrue(umeng() && app in callbacks)
    }

    /** Splash: disagree closes; agree stores consent, Umeng, animation, keys, 3 s -> MainActivity; then no dialog, back ignored. */
    @Test
    fun splashAsksConsentOnceThenOpensMain() {
        val refused = splash()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(refused.isFinishing && !IdentityService.enabled.isEnabled() && !umeng())
        val first = splash()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(IdentityService.enabled.isEnabled() && umeng())
        assertTrue(first.findViewById<LottieAnimationView>(R.id.iv_ani).run { isShown && isAnimating })
        waitFor("sk")
        assertNotEquals(key("baidu_ak"), key("ak"))
        for ((ak, sk) in listOf("baidu_ak" to "baidu_sk", "ak" to "sk"))
            assertEquals(200, runBlocking { ApiFactory(1).create().getToken(key(ak), key(sk)).code })
        idleFor(Duration.ofMillis(2990))
        assertNull(shadowOf(first).nextStartedActivity)
        idleFor(Duration.ofMillis(10))
        val next = shadowOf(first).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("tag") == "splash" && first.isFinishing)
        val again = splash()
        assertSame(dialog, ShadowDialog.getLatestDialog())
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) again.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        assertFalse(again.isFinishing)
        idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    /** Agreement links: the backend's list stored by protocolType, kept when the request fails; baidu gets the fixed links. */
    @Test
    fun splashStoresAgreementLinks() {
        val keys = mapOf(1 to "privacy_agreement", 2 to "user_agreement", 7 to "sdk_list_agreement", 8 to "detailed_list_agreement")
        splash()
        keys.values.forEach { waitFor(it) }
        val links = keys.map { (type, k) -> "${server.baseUrl()}agreement/$type.html".also { assertEquals(it, key(k)) } }
        server.stop()
        splash()
        idle(500)
        assertEquals(links, keys.values.map { key(it) })
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("UMENG_CHANNEL", "baidu")
        splash()
        keys.values.forEach { assertTrue(key(it).startsWith("https://h5.sampleco.example/protocol-config/")) }
    }

    /** Tabs: each shows its fragment (created once), recolours its text, swaps its icon; tapping the active tab does nothing. */
    @Test
    fun tabsShowTheirFragments() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fm = main.supportFragmentManager
        val on = listOf(R.drawable.tools_selected, R.drawable.file_selected, R.drawable.select_selected, R.drawable.mine_selected)
        val off = listOf(R.drawable.tool, R.drawable.file, R.drawable.select, R.drawable.mine)
        for (n in listOf(1, 2, 3, 0, 2)) {
            val tab = listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four)[n]
            main.findViewById<View>(tab).performClick()
            assertTrue(fm.executePendingTransactions())
            val fragments = listOf(main.fragmentOne, main.fragmentTwo, main.fragmentThree, main.fragmentFour)
            for (i in 0..3) {
                assertEquals(i == n, fragments[i]?.isVisible == true)
                val text = main.findViewById<TextView>(listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four)[i])
                assertEquals(main.getColor(if (i == n) R.color.colorAccent else R.color.first_tab), text.currentTextColor)
                val icon = main.findViewById<ImageView>(listOf(R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four)[i])
                assertSame(main.getDrawable(if (i == n) on[i] else off[i])!!.constantState, icon.drawable.constantState)
            }
            main.findViewById<View>(tab).performClick()
            assertFalse(fm.executePendingTransactions())
        }
        assertEquals(4, fm.fragments.count { it.id == R.id.flContent })
        assertTrue(Screens.show(main, "tab-three").contains(main.getString(R.string.tab_three_empty)))
    }

    /** Camera button -> CameraScanActivity, contentType 0; last_position survives recreate; Back once toasts, twice in 2 s closes. */
    @Test
    fun cameraRecreateAndBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.iv_main_camera).performClick()
        val camera = shadowOf(controller.get()).nextStartedActivity
        assertEquals(CameraScanActivity::class.java.name, camera.component!!.className)
        assertEquals(0, camera.getIntExtra("contentType", -1))
        controller.get().lastPosition = 3
        val main = controller.recreate().get()
        assertEquals(3, main.lastPosition)
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        main.lastBackPressTime -= 2100
        main.onBackPressed()
        assertTrue(ShadowToast.shownToastCount() == 2 && !main.isFinishing)
        main.lastBackPressTime -= 1900
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** PlaceholderFragment shows its layout; com.obmeren.app.MessageDialog shows its message, or the loading text. */
    @Test
    fun placeholderAndMessageDialog() {
        val placeholder = Robolectric.buildActivity(PlaceholderFragment::class.java).setup().get()
        assertTrue(Screens.show(placeholder, "placeholder").contains(placeholder.getString(R.string.placeholder_text)))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (res in listOf(null, R.string.tab_four_empty)) {
            val dialog = MessageDialog().apply { messageResId = res }
            dialog.show(main.supportFragmentManager, "message")
            main.supportFragmentManager.executePendingTransactions()
            assertEquals(main.getString(res ?: R.string.loading), dialog.requireView().findViewById<TextView>(R.id.tvMessage).text.toString())
            dialog.dismiss()
        }
    }
}
