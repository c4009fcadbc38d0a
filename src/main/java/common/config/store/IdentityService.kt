package common.config.store

import common.base.util.PrefsStore

/** The user's consent to the agreements asked for on the splash screen, kept in [PrefsStore]. */
object IdentityService {
    val enabled = Flag("agreement_accepted")

    class Flag(private val key: String) {
        fun isEnabled(): Boolean = PrefsStore.getBoolean(key)

        fun setEnabled(enabled: Boolean) = PrefsStore.put(key, enabled)
    }
}
