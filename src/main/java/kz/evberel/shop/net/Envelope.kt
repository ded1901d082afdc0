/*
 * Unwraps an Answer's data, giving null unless it is Answer.Ok.
 */
package kz.evberel.shop.net

/**
 * The as? cast yields null instead of throwing for non-Ok answers.
 */
fun <T> Answer<T>.orNull(): T? = (this as? Answer.Ok)?.data
