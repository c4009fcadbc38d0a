package com.ocr.bean

/** One recognised text block of a recognition reply. */
class WordsResultBean(var words: String? = null)
