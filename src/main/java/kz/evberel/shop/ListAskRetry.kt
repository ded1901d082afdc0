/*
 * Calls ask with null in place of its optional callback.
 */
package kz.evberel.shop

internal class ListAskRetry(
    private val ask: ((() -> Unit)?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        ask(null)
    }
}
