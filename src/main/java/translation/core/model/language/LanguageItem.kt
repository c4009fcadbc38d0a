package translation.core.model.language

/** One language of the translate wheel: the name shown and the code the translation service takes. */
data class LanguageItem(val label: String, val code: String)
