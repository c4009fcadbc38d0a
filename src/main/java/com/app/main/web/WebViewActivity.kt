/*
 * A generic page screen driven by two intent extras; WebPageActivity reuses it unchanged.
 */
package com.app.main.web

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lf.scan.lightpickup.R

/** Shows the page of the "url" extra in a WebView, under the "title" extra. */
open class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // A missing title extra leaves the title empty.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // Pages that rely on scripts need this in order to run.
        webView.settings.javaScriptEnabled = true
        // Links open inside this page instead of an outside browser.
        webView.webViewClient = WebViewClient()
        // A missing url extra becomes an empty string rather than null.
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
