/*
 * Builds the Koin module list from two predefined declarations plus one module of singletons. Each
 * get() resolves a constructor argument from another definition, and androidContext() needs Koin
 * started with a Context.
 */
package common.di.modules

import app.di.factory.AppModuleDefinition
import app.di.factory.ModuleRegistry
import app.identity.data.service.IdentityService
import app.identity.service.LoginRemoteDataSource
import app.repository.camera.CameraRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** The Koin modules MainApplication starts: the app's bindings, its view models, and the services they need. */
val appModules = listOf(
    module(moduleDeclaration = AppModuleDefinition),
    module(moduleDeclaration = ModuleRegistry),
    module {
        single { IdentityService() }
        single { LoginRemoteDataSource(get()) }
        single { CameraRepository(androidContext(), get()) }
    }
)
