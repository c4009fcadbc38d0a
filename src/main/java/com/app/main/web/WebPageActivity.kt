package com.app.main.web

/** The plain web page screen (WebLauncher.launchWebPage): the same page view as [WebViewActivity]. */
class WebPageActivity : WebViewActivity()
