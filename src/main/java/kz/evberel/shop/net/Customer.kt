package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Customer profile; every field except the id is optional. */
@Serializable
data class Customer(
    @SerialName("customer_id") val id: Int,
    val firstname: String = "",
    val lastname: String = "",
    val phone: String = "",
    val email: String = "",
    @SerialName("has_email") val hasEmail: Boolean = false,
)
