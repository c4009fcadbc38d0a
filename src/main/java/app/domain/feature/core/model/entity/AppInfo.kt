/*
 * AppInfo adds nothing beyond IdentityService, so any implementer only has to supply the version
 * property.
 */
package app.domain.feature.core.model.entity

interface AppInfo : IdentityService
