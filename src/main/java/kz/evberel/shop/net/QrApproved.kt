/*
 * Serializable one-flag result whose approved value is false when the field is absent.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class QrApproved(val approved: Boolean = false)
