package app.di.factory

import app.identity.login.LoginRemoteDataSourceImpl
import app.identity.service.LoginRemoteDataSource
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

/** Koin `single` definition that builds the implementation from the scope's [LoginRemoteDataSource]. */
object ServiceFactory: Function2<Scope, ParametersHolder, LoginRemoteDataSourceImpl>{
    /**
     * Koin calls this with the current scope and the definition parameters; params is never read,
     * so parameters passed at injection do not affect the built instance.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): LoginRemoteDataSourceImpl {
        // The dependency is looked up by class alone, with no qualifier and no parameters, so the
        // scope's default LoginRemoteDataSource definition is used, and resolution fails if none
        // is registered.
        return LoginRemoteDataSourceImpl(
            loginRemoteDataSource = scope.get(LoginRemoteDataSource::class, null, null),
        )
    }

}
