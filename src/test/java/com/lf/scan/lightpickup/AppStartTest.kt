/*
 * Follows one real start. The launcher intent builds the splash, and the agreement dialog is
 * captured through its window's decor view and then agreed to. After three seconds of looper time,
 * the intent the splash started is fed to a new MainActivity, whose home fragment must be visible.
 */
package com.lf.scan.lightpickup

import android.view.View
import com.lf.scan.lightpickup.ui.splash.SplashActivity
import com.obmeren.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The app's start, as a user runs it: launcher -> splash with the consent dialog -> agree -> 3 s -> MainActivity
 * with the home tab. Also the README's start command: it prints each screen's texts and writes target/screens/<name>.png.
 */
class AppStartTest : AppTest() {

    @Test
    fun startsFromLauncherToMainActivity() {
        // The manifest's launcher activity must be SplashActivity; !! fails the test if there is
        // no launch intent at all.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        Screens.show(splash, "1-splash")
        val agreement = ShadowDialog.getLatestDialog()
        Screens.show(agreement.window!!.decorView, "2-agreement")
        agreement.findViewById<View>(R.id.tv_agree).performClick()
        // Advances only the main looper's clock, by exactly the splash's 3 s delay.
        idleFor(Duration.ofSeconds(3))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Building MainActivity from the captured intent gives it the same extras the splash sent.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        assertTrue(main.fragmentOne!!.isVisible)
        assertTrue(Screens.show(main, "3-main-home").isNotEmpty())
    }
}
