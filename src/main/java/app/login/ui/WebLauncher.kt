/*
 * Builds explicit intents that open one of two in-app web screens, passing the url and title as
 * extras.
 */
package app.login.ui

import android.content.Context
import android.content.Intent

import com.app.main.web.WebPageActivity
import com.app.main.web.WebViewActivity

object WebLauncher {

    // 启动 h5 界面
    fun launchWebView(context: Context, url: String?, name: String?, type: Int = 0) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", name)
        // Callers that omit type send 0.
        intent.putExtra("type", type)
        context.startActivity(intent)
    }


    // 启动普通网页界面
    fun launchWebPage(context: Context?, url: String?, name: String?) {
        val intent1 = Intent()
        intent1.putExtra("url", url)
        intent1.putExtra("title", name)
        // Requires a non-null context: a null one throws NullPointerException here, before any
        // activity starts.
        intent1.setClass(context!!, WebPageActivity::class.java)
        context.startActivity(intent1)
    }
}
