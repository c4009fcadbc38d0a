package app.AppInfo.internal.app

/**
 * Declares one callback; implementers receive an IdentityService and return nothing.
 */
interface AppInfo{
    fun onIdentity(identity: IdentityService)
}
