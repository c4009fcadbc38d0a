/*
 * Registers six Koin bindings (a data source, settings, local and remote repositories, a combined
 * repository and a page screen) in whatever Module it is given. Being a (Module) -> Unit, it can
 * be passed where a module-building lambda is expected. Each binding follows the same steps:
 * create a definition keyed by the class, attach a provider object, mark it Single, then declare
 * it.
 */
package app.di.factory

import app.data.repository.LocalRepository
import app.data.repository.RemoteRepository
import app.data.repository.Repository
import app.data.repository.Settings
import app.data.repository.source.DataSource
import app.ui.factory.app.PageScreen
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

object AppModuleDefinition : (Module) -> Unit {
    // Every binding is a singleton that is neither created at start nor overriding.
    override fun invoke(module: Module) {
        // The class given here is the type that lookups match; with no name, this becomes the
        // default binding for DataSource.
        val dataSourceDefinition = BeanDefinition<DataSource>(null, null, DataSource::class)
        dataSourceDefinition.definition = DataSourceProvider
        dataSourceDefinition.kind = Kind.Single
        // With overriding off, a second DataSource binding in the same container is refused rather
        // than silently replacing this one.
        module.declareDefinition(dataSourceDefinition, Options(false, false))

        val settingsDefinition = BeanDefinition<Settings>(null, null, Settings::class)
        settingsDefinition.definition = SettingsProvider
        settingsDefinition.kind = Kind.Single
        module.declareDefinition(settingsDefinition, Options(false, false))

        val localRepositoryDefinition = BeanDefinition<LocalRepository>(null, null, LocalRepository::class)
        localRepositoryDefinition.definition = LocalRepositoryProvider
        localRepositoryDefinition.kind = Kind.Single
        module.declareDefinition(localRepositoryDefinition, Options(false, false))

        val remoteRepositoryDefinition = BeanDefinition<RemoteRepository>(null, null, RemoteRepository::class)
        remoteRepositoryDefinition.definition = RemoteRepositoryProvider
        remoteRepositoryDefinition.kind = Kind.Single
        module.declareDefinition(remoteRepositoryDefinition, Options(false, false))

        val repositoryDefinition = BeanDefinition<Repository>(null, null, Repository::class)
        // Requesting Repository gets whatever ServiceFactory returns, which is a separate binding
        // from the LocalRepository and RemoteRepository singletons above.
        repositoryDefinition.definition = ServiceFactory
        repositoryDefinition.kind = Kind.Single
        module.declareDefinition(repositoryDefinition, Options(false, false))

        val pageScreenDefinition = BeanDefinition<PageScreen>(null, null, PageScreen::class)
        pageScreenDefinition.definition = PageScreenProvider
        pageScreenDefinition.kind = Kind.Single
        // PageScreen, a UI type, is kept as one shared instance for as long as the container holds
        // it.
        module.declareDefinition(pageScreenDefinition, Options(false, false))
    }
}
