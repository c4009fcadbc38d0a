/*
 * Contract for anything that exposes a read-only integer version; AppInfo extends it without
 * adding members.
 */
package app.domain.feature.core.model.entity

interface IdentityService {
    val version: Int
}
