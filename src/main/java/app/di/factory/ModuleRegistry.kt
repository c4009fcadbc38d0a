package app.di.factory

import androidx.lifecycle.ViewModel
import com.appbase.common.viewmodel.AppViewModel
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

// Declares a factory definition for each view model in the given module.
object ModuleRegistry : (Module) -> Unit {
    /**
     * Implementing the function type lets this object be passed wherever a (Module) -> Unit
     * module body is expected.
     */
    override fun invoke(module: Module) {
        defineModule(module)
    }

    fun defineModule(module: Module) {
        // Each block pairs one view model class with one definition object. The local names do not
        // match the object names, so go by the right-hand side.
        val QUINARY_COMP_SEED = PhotoViewModelDefinition
        val quinaryComponent_kind = Kind.Factory
        val quinaryComponent_beanDefinition_Module_ = BeanDefinition<ViewModel>(
            null,
            null,
            com.norvalin.docscan.PhotoViewModel::class
        )
        // The definition and kind are set before declareDefinition, so the object passed to the
        // module already carries both.
        quinaryComponent_beanDefinition_Module_.definition = QUINARY_COMP_SEED
        quinaryComponent_beanDefinition_Module_.kind = quinaryComponent_kind
        // This is the same object under a second name, not a copy, so the module and
        // setIsViewModel receive one shared definition.
        val quinaryComponent_beanDefinition_Module_2 = quinaryComponent_beanDefinition_Module_
        module.declareDefinition(
            quinaryComponent_beanDefinition_Module_2,
            Options(false, false)
        )
        // Every definition is declared in this module and marked as a view model. A new view
        // model needs both calls, or it is registered in only one place.
        quinaryComponent_beanDefinition_Module_2.setIsViewModel()

        val PRIMARY_COMP_SEED = FeedbackViewModelDefinition
        val primaryComponent_kind = Kind.Factory
        val primaryComponent_beanDefinition_Module_ = BeanDefinition<ViewModel>(
            null,
            null,
            com.norvalin.docscan.FeedbackViewModel::class
        )
        primaryComponent_beanDefinition_Module_.definition = PRIMARY_COMP_SEED
        primaryComponent_beanDefinition_Module_.kind = primaryComponent_kind
        val primaryComponent_beanDefinition_Module_2 = primaryComponent_beanDefinition_Module_
        module.declareDefinition(primaryComponent_beanDefinition_Module_2, Options(false, false))
        primaryComponent_beanDefinition_Module_2.setIsViewModel()

        val SECONDARY_COMP_SEED = InstallAppViewModelDefinition
        val secondaryComponent_kind = Kind.Factory
        val secondaryComponent_beanDefinition_Module_ = BeanDefinition<ViewModel>(
            null,
            null,
            com.norvalin.docscan.InstallAppViewModel::class
        )
        secondaryComponent_beanDefinition_Module_.definition = SECONDARY_COMP_SEED
        secondaryComponent_beanDefinition_Module_.kind = secondaryComponent_kind
        val secondaryComponent_beanDefinition_Module_2 = secondaryComponent_beanDefinition_Module_
        module.declareDefinition(
            secondaryComponent_beanDefinition_Module_2,
            Options(false, false)
        )
        secondaryComponent_beanDefinition_Module_2.setIsViewModel()

        val TERTIARY_COMP_SEED = HomeViewModelDefinition
        val tertiaryComponent_kind = Kind.Factory
        val tertiaryComponent_beanDefinition_Module_ = BeanDefinition<ViewModel>(
            null,
            null,
            com.obmeren.docscan.HomeViewModel::class
        )
        tertiaryComponent_beanDefinition_Module_.definition = TERTIARY_COMP_SEED
        tertiaryComponent_beanDefinition_Module_.kind = tertiaryComponent_kind
        val tertiaryComponent_beanDefinition_Module_2 = tertiaryComponent_beanDefinition_Module_
        module.declareDefinition(
            tertiaryComponent_beanDefinition_Module_2,
            Options(false, false)
        )
        tertiaryComponent_beanDefinition_Module_2.setIsViewModel()

        // AppViewModel is declared here the same way as the screen view models, with Kind.Factory.
        val SEXTONARY_COMP_SEED = AppViewModelDefinition
        val sextonaryComponent_kind = Kind.Factory
        val sextonaryComponent_beanDefinition_Module_ = BeanDefinition<ViewModel>(
            null,
            null,
            AppViewModel::class
        )
        sextonaryComponent_beanDefinition_Module_.definition = SEXTONARY_COMP_SEED
        sextonaryComponent_beanDefinition_Module_.kind = sextonaryComponent_kind
        val sextonaryComponent_beanDefinition_Module_2 = sextonaryComponent_beanDefinition_Module_
        module.declareDefinition(
            sextonaryComponent_beanDefinition_Module_2,
            Options(false, false)
        )
        sextonaryComponent_beanDefinition_Module_2.setIsViewModel()
    }

}
