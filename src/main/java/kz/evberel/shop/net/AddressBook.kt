/*
 * Serializable wrapper for an address list; an absent addresses key decodes to empty.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class AddressBook(val addresses: List<Address> = emptyList())
