/*
 * Each object builds one graph type on demand, and scope.get takes its type from the constructor
 * parameter. So LocalRepository gets the DataSource and Settings built by the providers here, and
 * PageScreen gets both repositories. Declaration order does not matter, only that every needed
 * type is bound.
 */
package app.di.factory

import app.data.repository.LocalRepository
import app.data.repository.RemoteRepository
import app.data.repository.Settings
import app.data.repository.source.DataSource
import app.ui.factory.app.PageScreen
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Definitions that AppModuleDefinition binds; each builds its type from the scope.

object DataSourceProvider : (Scope, DefinitionParameters) -> DataSource {
    /**
     * androidContext works only when an Android context was given to Koin at start-up.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) = DataSource(scope.androidContext())
}

object SettingsProvider : (Scope, DefinitionParameters) -> Settings {
    /**
     * Wraps MMKV's default store, so MMKV must be initialised before this first runs.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) = Settings(MMKV.defaultMMKV())
}

object LocalRepositoryProvider : (Scope, DefinitionParameters) -> LocalRepository {
    override fun invoke(scope: Scope, params: DefinitionParameters) = LocalRepository(scope.get(), scope.get())
}

object RemoteRepositoryProvider : (Scope, DefinitionParameters) -> RemoteRepository {
    override fun invoke(scope: Scope, params: DefinitionParameters) = RemoteRepository(scope.get())
}

object PageScreenProvider : (Scope, DefinitionParameters) -> PageScreen {
    override fun invoke(scope: Scope, params: DefinitionParameters) = PageScreen(scope.get(), scope.get())
}
