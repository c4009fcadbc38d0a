package core.utils.common

/** String checks. */
object StringUtils {
    /** True for null or a string of length 0. */
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
