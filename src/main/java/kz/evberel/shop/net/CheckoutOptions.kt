/*
 * Holds checkout choices decoded with kotlinx.serialization: shipping and payment methods, pickup
 * codes, the payment tied to each shipping method, city and cart.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to empty collections, an
 * empty city or a default Cart.
 */
@Serializable
data class CheckoutOptions(
    val shipping: List<Method> = emptyList(),
    val payment: List<Method> = emptyList(),
    @SerialName("pickup_codes") val pickupCodes: List<String> = emptyList(),
    /** shipping code → required payment code. */
    @SerialName("payment_for") val paymentFor: Map<String, String> = emptyMap(),
    val city: String = "",
    val cart: Cart = Cart(),
)
