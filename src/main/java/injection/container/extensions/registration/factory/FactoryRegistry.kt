package injection.container.extensions.registration.factory

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition

/** Marks a definition as a view model, as Koin's `viewModel { }` DSL does. */
object FactoryRegistry {
    fun register(definition: BeanDefinition<*>) = definition.setIsViewModel()
}
