package app.di.factory

import com.appbase.common.viewmodel.AppViewModel
import injection.container.core.definitions.BeanDefinition
import injection.container.core.definitions.Kind
import injection.container.core.definitions.PageReader
import injection.container.core.definitions.ScopeQualifier
import injection.container.core.module.ModuleScope
import injection.container.extensions.registration.factory.FactoryRegistry

// Declares a factory definition for each view model in the given module.
object ModuleRegistry : (ModuleScope) -> Unit {
    /**
     * Implementing the function type lets this object be passed wherever a (ModuleScope) -> Unit
     * module body is expected.
     */
    override fun invoke(moduleScope: ModuleScope) {
        defineModule(moduleScope)
    }

    fun defineModule(moduleScope: ModuleScope) {
        // Each block pairs one view model class with one definition object. The local names do not
        // match the object names, so go by the right-hand side.
        val QUINARY_COMP_SEED = TernaryDefinition
        val quinaryComponent_scopeQualifier = ScopeQualifier
        val quinaryComponent_kind = Kind.Factory
        val quinaryComponent_beanDefinition_Module_ = BeanDefinition(
            null,
            null,
            com.norvalin.docscan.PhotoViewModel::class
        )
        // The definition and kind are set before declare, so the object passed to the scope
        // already carries both.
        quinaryComponent_beanDefinition_Module_.definition = QUINARY_COMP_SEED
        quinaryComponent_beanDefinition_Module_.kind = quinaryComponent_kind
        // This is the same object under a second name, not a copy, so the scope and
        // FactoryRegistry receive one shared definition.
        val quinaryComponent_beanDefinition_Module_2 = quinaryComponent_beanDefinition_Module_
        moduleScope.declare(
            quinaryComponent_beanDefinition_Module_2,
            PageReader(false, false)
        )
        // Every definition goes both to this module's scope and to FactoryRegistry. A new view
        // model needs both calls, or it is registered in only one place.
        FactoryRegistry.register(quinaryComponent_beanDefinition_Module_2)

        val PRIMARY_COMP_SEED = PrimaryDefinition
        val primaryComponent_scopeQualifier = ScopeQualifier
        val primaryComponent_kind = Kind.Factory
        val primaryComponent_beanDefinition_Module_ = BeanDefinition(
            null,
            null,
            com.norvalin.docscan.FeedbackViewModel::class
        )
        primaryComponent_beanDefinition_Module_.definition = PRIMARY_COMP_SEED
        primaryComponent_beanDefinition_Module_.kind = primaryComponent_kind
        val primaryComponent_beanDefinition_Module_2 = primaryComponent_beanDefinition_Module_
        moduleScope.declare(primaryComponent_beanDefinition_Module_2, PageReader(false, false))
        FactoryRegistry.register(primaryComponent_beanDefinition_Module_2)

        val SECONDARY_COMP_SEED = SecondaryDefinition
        val secondaryComponent_scopeQualifier = ScopeQualifier
        val secondaryComponent_kind = Kind.Factory
        val secondaryComponent_beanDefinition_Module_ = BeanDefinition(
            null,
            null,
            com.norvalin.docscan.InstallAppViewModel::class
        )
        secondaryComponent_beanDefinition_Module_.definition = SECONDARY_COMP_SEED
        secondaryComponent_beanDefinition_Module_.kind = secondaryComponent_kind
        val secondaryComponent_beanDefinition_Module_2 = secondaryComponent_beanDefinition_Module_
        moduleScope.declare(
            secondaryComponent_beanDefinition_Module_2,
            PageReader(false, false)
        )
        FactoryRegistry.register(secondaryComponent_beanDefinition_Module_2)

        val TERTIARY_COMP_SEED = SeptenaryComponent
        val tertiaryComponent_scopeQualifier = ScopeQualifier
        val tertiaryComponent_kind = Kind.Factory
        val tertiaryComponent_beanDefinition_Module_ = BeanDefinition(
            null,
            null,
            com.obmeren.docscan.HomeViewModel::class
        )
        tertiaryComponent_beanDefinition_Module_.definition = TERTIARY_COMP_SEED
        tertiaryComponent_beanDefinition_Module_.kind = tertiaryComponent_kind
        val tertiaryComponent_beanDefinition_Module_2 = tertiaryComponent_beanDefinition_Module_
        moduleScope.declare(
            tertiaryComponent_beanDefinition_Module_2,
            PageReader(false, false)
        )
        FactoryRegistry.register(tertiaryComponent_beanDefinition_Module_2)

        // AppViewModel is declared here the same way as the screen view models, with Kind.Factory.
        val SEXTONARY_COMP_SEED = QuinaryComponent
        val sextonaryComponent_scopeQualifier = ScopeQualifier
        val sextonaryComponent_kind = Kind.Factory
        val sextonaryComponent_beanDefinition_Module_ = BeanDefinition(
            null,
            null,
            AppViewModel::class
        )
        sextonaryComponent_beanDefinition_Module_.definition = SEXTONARY_COMP_SEED
        sextonaryComponent_beanDefinition_Module_.kind = sextonaryComponent_kind
        val sextonaryComponent_beanDefinition_Module_2 = sextonaryComponent_beanDefinition_Module_
        moduleScope.declare(
            sextonaryComponent_beanDefinition_Module_2,
            PageReader(false, false)
        )
        FactoryRegistry.register(sextonaryComponent_beanDefinition_Module_2)
    }

}
