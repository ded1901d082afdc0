/*
 * Callback that does nothing when invoked, usable wherever a lambda is required.
 */
package kz.evberel.shop.ui.account

private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
