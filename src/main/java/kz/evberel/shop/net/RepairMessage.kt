/*
 * Holds one repair message, and the defaults let decoding succeed when its fields are absent.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class RepairMessage(val text: String = "", val date: String = "", val fresh: Boolean = false)
