/*
 * A function object that takes one string and does nothing with it.
 */
package kz.evberel.shop.vm

internal object UnlockCallback : (String) -> Unit {
    override fun invoke(it: String) {}
}
