package app.identity.login

import app.data.repository.Repository
import app.identity.service.LoginRemoteDataSource

/** The [Repository] binding of the graph: gives access to the login data source. */
class LoginRemoteDataSourceImpl(val loginRemoteDataSource: LoginRemoteDataSource) : Repository
