/*
 * safeCall lets repository methods return a NetworkResult instead of throwing: any Exception from
 * the call becomes NetworkResult.Error. ObjectUtils.isEmpty gives one emptiness test for nullable
 * values; every type not listed, numbers included, counts as not empty.
 */
package app.common.util

import com.ajshd.lkisjf.qoaksd.NetworkResult

/** Runs [call]; an exception it throws becomes [NetworkResult.Error]. */
suspend fun <T> safeCall(call: suspend () -> NetworkResult<T>): NetworkResult<T> =
    try {
        call()
    } catch (e: Exception) {
        NetworkResult.Error(e)
    }

object ObjectUtils {
    /** True for null, an empty string, collection, map or array. */
    fun isEmpty(obj: Any?): Boolean = when (obj) {
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        is Array<*> -> obj.isEmpty()
        else -> false
    }
}
