/*
 * Adapts the ask callback into a no-argument function that always passes null as after.
 */
package kz.evberel.shop

class AskNull(
    private val ask: (after: (() -> Unit)?) -> Unit,
) : () -> Unit {

    override fun invoke() {
        ask(null)
    }
}
