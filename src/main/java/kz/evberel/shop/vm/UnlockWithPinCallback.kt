/*
 * A function object that takes no arguments and does nothing.
 */
package kz.evberel.shop.vm

internal object UnlockWithPinCallback : () -> Unit {
    override fun invoke() {}
}
