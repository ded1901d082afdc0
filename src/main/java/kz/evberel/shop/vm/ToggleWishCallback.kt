/*
 * A function object that takes no arguments and does nothing.
 */
package kz.evberel.shop.vm

internal object ToggleWishCallback : () -> Unit {
    override fun invoke() {}
}
