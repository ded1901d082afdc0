/*
 * String callback that ignores its argument, for places that need a note handler that does
 * nothing.
 */
package kz.evberel.shop.ui.cart

private object CartScreenNoOpStringLambda : (String) -> Unit {
    override fun invoke(text: String) {
    }
}
