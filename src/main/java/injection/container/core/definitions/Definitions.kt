package injection.container.core.definitions

import androidx.lifecycle.ViewModel
import org.koin.core.context.GlobalContext

// Koin 2.0.1's definition types under the names ModuleRegistry uses.

/** A Koin definition of a view model. */
typealias BeanDefinition = org.koin.core.definition.BeanDefinition<ViewModel>
typealias Kind = org.koin.core.definition.Kind
typealias PageReader = org.koin.core.definition.Options
/** Definitions without a scope name live in the root scope of Koin's global context. */
typealias ScopeQualifier = GlobalContext
