/*
 * A function object that takes one string and does nothing with it.
 */
package kz.evberel.shop.vm

internal object AddToCartCallback : (String) -> Unit {
    override fun invoke(it: String) {}
}
