/*
 * Wraps an onClose callback and forwards each invocation to it unchanged.
 */
package kz.evberel.shop.ui.account

private class PhotoDialogCloseCallback(
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClose()
    }
}
