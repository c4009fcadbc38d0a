/*
 * Wraps the outcome of a call as either data or an error message.
 */
package com.ajshd.lkisjf.qoaksd

/**
 * Result of a remote call. [Error] (a thrown exception) is also an [ErrorMessage], so a `when`
 * over Success / ErrorMessage covers every case.
 */
sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()
    open class ErrorMessage(val message: String) : NetworkResult<Nothing>()
    /**
     * Falls back to toString when the exception has no message, so message is never null.
     */
    class Error(val exception: Exception) : ErrorMessage(exception.message ?: exception.toString())
}
