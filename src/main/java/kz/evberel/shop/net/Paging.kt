/*
 * Serializable paging metadata; absent JSON fields default to page 1, limit 24, zero totals.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Paging(val page: Int = 1, val limit: Int = 24, val total: Int = 0, val pages: Int = 0)
