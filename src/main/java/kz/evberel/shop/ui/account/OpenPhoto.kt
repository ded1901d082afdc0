/*
 * Sets the shared photo state to base joined directly with path, with no separator added between
 * them.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

private class OpenPhoto(
    private val base: String,
    private val path: String,
    private val photo: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        photo.value = base + path
    }
}
