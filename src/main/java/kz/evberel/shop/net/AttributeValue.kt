/*
 * Serializable name and text pair; both fields lack defaults, so decoding requires them.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable data class AttributeValue(val name: String, val text: String)
