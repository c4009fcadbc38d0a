package common.config.settings

import common.config.store.IdentityService

object AppConfig {
    /** Analytics run only once the user has agreed to the agreements. */
    fun isAnalyticsEnabled(): Boolean = IdentityService.enabled.isEnabled()
}
