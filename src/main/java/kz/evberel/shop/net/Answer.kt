/*
 * Result type where Ok wraps data, and Err, being Answer<Nothing>, fits any Answer<T> through the
 * covariant out T.
 */
package kz.evberel.shop.net

sealed interface Answer<out T> {
    data class Ok<T>(val data: T) : Answer<T>
    data class Err(
        val code: String,
        val message: String,
        val fields: Map<String, String> = emptyMap()
    ) : Answer<Nothing>
}
