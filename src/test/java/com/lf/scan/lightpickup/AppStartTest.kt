package com.lf.scan.lightpickup

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.lf.scan.lightpickup.ui.splash.SplashActivity
import com.obmeren.app.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.remote.RemoteServicesServer
import java.time.Duration

/**
 * The app's start, as a user runs it: launcher -> splash with the consent dialog -> agree -> 3 s -> MainActivity
 * with the home tab. Also the README's start command: it prints each screen's texts and writes target/screens/<name>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private lateinit var server: RemoteServicesServer

    @Before
    fun startServer() {
        server = RemoteServicesServer.start(0)
    }

    @After
    fun stopServer() {
        stopKoin()
        server.stop()
    }

    @Test
    fun startsFromLauncherToMainActivity() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        Screens.show(splash, "1-splash")
        val agreement = ShadowDialog.getLatestDialog()
        Screens.show(agreement.window!!.decorView, "2-agreement")
        agreement.findViewById<View>(R.id.tv_agree).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.fragmentOne!!.isVisible)
        assertTrue(Screens.show(main, "3-main-home").isNotEmpty())
    }
}
