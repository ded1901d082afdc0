/*
 * Defines a shared callback object whose invocation does nothing.
 */
package kz.evberel.shop.ui.common

internal object ProductRowAction : () -> Unit {
    override fun invoke() {}
}
