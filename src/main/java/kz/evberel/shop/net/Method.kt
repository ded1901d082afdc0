/*
 * Serializable pair of code and name, with text empty when absent.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Method(val code: String, val name: String, val text: String = "")
