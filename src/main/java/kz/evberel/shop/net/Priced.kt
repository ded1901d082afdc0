/*
 * Declares a nullable price string, a priceAsk flag and a nullable priceText, which implementing
 * types must supply.
 */
package kz.evberel.shop.net

interface Priced {
    val price: String?
    val priceAsk: Boolean
    val priceText: String?
}
