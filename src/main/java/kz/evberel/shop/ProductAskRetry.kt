/*
 * Invokes ask with a null callback; takes no input itself.
 */
package kz.evberel.shop

internal class ProductAskRetry(
    private val ask: ((() -> Unit)?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        ask(null)
    }
}
