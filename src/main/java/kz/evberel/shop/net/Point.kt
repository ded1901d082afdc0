/*
 * Serializable name, city and address; any key absent from the JSON decodes as an empty string.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Point(val name: String = "", val city: String = "", val address: String = "")
