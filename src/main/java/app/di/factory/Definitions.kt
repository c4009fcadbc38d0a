package app.di.factory

import app.repository.camera.CameraRepository
import com.appbase.common.viewmodel.AppViewModel
import com.norvalin.docscan.FeedbackViewModel
import com.norvalin.docscan.InstallAppViewModel
import com.norvalin.docscan.PhotoViewModel
import com.obmeren.docscan.HomeViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Koin 2.0.1's Module.declareDefinition, as ModuleRegistry calls it. */
fun <T> Module.declare(definition: BeanDefinition<T>, options: Options) = declareDefinition(definition, options)

// View model definitions that ModuleRegistry declares; each builds its view model from the scope.

object TernaryDefinition : (Scope, DefinitionParameters) -> PhotoViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters) = PhotoViewModel(scope.get<CameraRepository>())
}

object PrimaryDefinition : (Scope, DefinitionParameters) -> FeedbackViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters) = FeedbackViewModel(scope.get())
}

object SecondaryDefinition : (Scope, DefinitionParameters) -> InstallAppViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters) = InstallAppViewModel(scope.get())
}

object SeptenaryComponent : (Scope, DefinitionParameters) -> HomeViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters) = HomeViewModel(scope.get())
}

object QuinaryComponent : (Scope, DefinitionParameters) -> AppViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters) = AppViewModel(scope.get())
}
