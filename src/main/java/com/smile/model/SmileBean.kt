package com.smile.model

/** One joke of the joke list. */
class SmileBean(val content: String?, val addtime: String?)

/** The joke service's reply: [msg] is "ok" on success; [result] holds one page. */
class SmileReply(val status: Int, val msg: String, val result: Page) {
    class Page(val total: Int, val pagenum: Int, val pagesize: Int, val list: MutableList<SmileBean>?)
}
