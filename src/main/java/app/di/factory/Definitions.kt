/*
 * Each object is a Koin definition function: when the graph asks for the view model, invoke
 * resolves its single constructor argument with scope.get. The argument's type is inferred from
 * that constructor parameter. No definition reads params, so values passed at injection time are
 * ignored. A missing binding for the argument type makes Koin throw when the view model is built,
 * not when the module is declared.
 */
package app.di.factory

import app.repository.camera.CameraRepository
import com.appbase.common.viewmodel.AppViewModel
import com.norvalin.docscan.FeedbackViewModel
import com.norvalin.docscan.InstallAppViewModel
import com.norvalin.docscan.PhotoViewModel
import com.obmeren.docscan.HomeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// View model definitions that ModuleRegistry declares; each builds its view model from the scope.

object PhotoViewModelDefinition : (Scope, DefinitionParameters) -> PhotoViewModel {
    /**
     * The type is spelled out here; the other definitions let the constructor parameter infer it.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) = PhotoViewModel(scope.get<CameraRepository>())
}

object FeedbackViewModelDefinition : (Scope, DefinitionParameters) -> FeedbackViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters) = FeedbackViewModel(scope.get())
}

object InstallAppViewModelDefinition : (Scope, DefinitionParameters) -> InstallAppViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters) = InstallAppViewModel(scope.get())
}

object HomeViewModelDefinition : (Scope, DefinitionParameters) -> HomeViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters) = HomeViewModel(scope.get())
}

object AppViewModelDefinition : (Scope, DefinitionParameters) -> AppViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters) = AppViewModel(scope.get())
}
