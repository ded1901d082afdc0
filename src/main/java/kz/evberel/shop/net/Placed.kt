/*
 * Decodes the JSON key "order_id" into orderId, which has no default, so it is required.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Placed(@SerialName("order_id") val orderId: Int)
