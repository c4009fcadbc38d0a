package common.base.util

import com.tencent.mmkv.MMKV

/** The app's key-value settings, kept in MMKV (initialised by MainApplication). */
object PrefsStore {
    fun put(key: String, value: String?) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun put(key: String, value: Boolean) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun getBoolean(key: String): Boolean = MMKV.defaultMMKV().decodeBool(key, false)

    fun getString(key: String): String = MMKV.defaultMMKV().decodeString(key, "")
}
