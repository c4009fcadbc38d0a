package com.lf.scan.lightpickup

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.airbnb.lottie.LottieCompositionFactory
import com.obmeren.app.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.remote.RemoteServicesServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScratchCheck {
    @Test
    fun smoke() {
        val server = RemoteServicesServer.start(0)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val comp = LottieCompositionFactory.fromRawResSync(app, R.raw.splash_ani)
        println("LOTTIE value=${comp.value} err=${comp.exception}")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        Screens.show(main, "h-home")
        for ((id, n) in listOf(R.id.ll_two to "h-tab2", R.id.ll_three to "h-tab3", R.id.ll_four to "h-tab4", R.id.ll_one to "h-tab1")) {
            main.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle(); Screens.show(main, n)
        }
        // login via settings entry
        main.fragmentOne!!.requireView().findViewById<View>(R.id.iv_set).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val d = ShadowDialog.getLatestDialog()
        Screens.show(d.window!!.decorView, "h-login")
        d.findViewById<EditText>(R.id.et_login_phone).setText("13800138000")
        d.findViewById<View>(R.id.tv_get_code).performClick()
        for (i in 0 until 50) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        d.findViewById<EditText>(R.id.et_login_code).setText(server.sentCode("13800138000"))
        d.findViewById<View>(R.id.tv_login).performClick()
        for (i in 0 until 50) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        val next = shadowOf(main).nextStartedActivity
        println("AFTER LOGIN started=${next?.component?.className} showing=${d.isShowing}")
        for (cls in listOf(com.galrarel.aqzmsk.feedback.SettingsActivity::class.java, com.bramerel.detail.CompanyActivity::class.java,
                com.app.main.web.WebPageActivity::class.java, com.galrarel.aqzmsk.feedback.FeedbackActivity::class.java,
                com.obmeren.app.PlaceholderFragment::class.java)) {
            val a = Robolectric.buildActivity(cls, Intent(app, cls).putExtra("url", "http://127.0.0.1/").putExtra("title", "T").putExtra("jubao_type", 11)).setup().get()
            Screens.show(a, "h-" + cls.simpleName)
        }
        val f = Robolectric.buildActivity(com.galrarel.aqzmsk.feedback.FeedbackActivity::class.java).setup().get()
        f.findViewById<View>(R.id.tv_lxkf).performClick()
        Screens.show(ShadowDialog.getLatestDialog().window!!.decorView, "h-contact")
        val md = com.obmeren.app.MessageDialog()
        md.show(main.supportFragmentManager, "m"); shadowOf(Looper.getMainLooper()).idle()
        Screens.show(md.requireView(), "h-message")
        server.stop()
    }
}
