/*
 * Serializable named group of attribute values; a missing values list decodes as empty.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable data class AttributeGroup(val name: String, val values: List<AttributeValue> = emptyList())
