/*
 * Static page that shows the app name and version in the company text, with a back button.
 */
package com.bramerel.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lf.scan.lightpickup.R
import core.utils.common.AppInfo

/** Company page: the app's name and version. */
class CompanyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company)
        findViewById<TextView>(R.id.tv_title).setText(R.string.home_company)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // company_text takes the app name and then the version name as its format arguments.
        findViewById<TextView>(R.id.tv_company).text =
            getString(R.string.company_text, getString(R.string.app_name), AppInfo.getVersionName())
    }
}
