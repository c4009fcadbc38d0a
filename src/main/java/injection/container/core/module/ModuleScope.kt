package injection.container.core.module

typealias ModuleScope = org.koin.core.module.Module
