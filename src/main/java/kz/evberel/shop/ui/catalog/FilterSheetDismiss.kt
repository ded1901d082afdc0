/*
 * Forwards each invocation unchanged to the wrapped onDismiss callback.
 */
package kz.evberel.shop.ui.catalog

internal class FilterSheetDismiss(
    private val onDismiss: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        onDismiss()
    }
}
