/*
 * Contract for implementers that receive an IdentityService through a callback.
 */
package app.AppInfo.internal.app

import app.identity.data.service.IdentityService

interface AppInfo{
    /**
     * Each implementer decides what to do with the service.
     */
    fun onIdentity(identity: IdentityService)
}
