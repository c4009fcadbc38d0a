/*
 * Settings screen with two links. Each tap reads its URL from PrefsStore at that moment and hands
 * it to WebLauncher.launchWebView with a title from resources.
 */
package com.galrarel.aqzmsk.feedback

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.login.ui.WebLauncher
import com.lf.scan.lightpickup.R
import common.base.util.PrefsStore

/** Settings: opens the user agreement and the privacy policy whose links the splash stored. */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<TextView>(R.id.tv_title).setText(R.string.home_settings)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_user_agreement).setOnClickListener {
            // The link is read on each tap, so one stored after this screen opened is still used.
            WebLauncher.launchWebView(this, PrefsStore.getString("user_agreement"), getString(R.string.settings_user_agreement))
        }
        findViewById<View>(R.id.tv_privacy).setOnClickListener {
            // Same flow as above, under the privacy key.
            WebLauncher.launchWebView(this, PrefsStore.getString("privacy_agreement"), getString(R.string.settings_privacy))
        }
    }
}
