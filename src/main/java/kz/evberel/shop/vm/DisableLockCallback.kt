/*
 * A function object that takes one string and does nothing with it.
 */
package kz.evberel.shop.vm

internal object DisableLockCallback : (String) -> Unit {
    override fun invoke(it: String) {}
}
