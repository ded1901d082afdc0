/*
 * Defines a shared callback object whose invocation does nothing.
 */
package kz.evberel.shop.ui.common

internal object ProductCardAction : () -> Unit {
    override fun invoke() {}
}
