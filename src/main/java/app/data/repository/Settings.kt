package app.data.repository

import com.tencent.mmkv.MMKV

/** The app's key-value settings store (the MMKV store PrefsStore writes to). */
class Settings(val store: MMKV)
