/*
 * Repository built from a LoginRemoteDataSource passed to its constructor; it declares no members
 * of its own.
 */
package app.data.repository

import app.identity.service.LoginRemoteDataSource

class RemoteRepository(remoteDataSource: LoginRemoteDataSource) {
}
