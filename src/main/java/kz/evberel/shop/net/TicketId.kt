/*
 * Serializable wrapper reading JSON key "ticket_id" into ticketId, which is 0 when absent.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TicketId(@SerialName("ticket_id") val ticketId: Int = 0)
