/*
 * Renders a muted "Отмена" text button that sets the shared declining flag back to false when
 * clicked.
 */
package kz.evberel.shop.ui.account

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kz.evberel.shop.ui.theme.muted

private class CancelButton(
    private val declining: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keying remember on declining keeps one click lambda across recompositions until another
        // state object is passed.
        TextButton(remember(declining) { { declining.value = false } }) { Text("Отмена", color = muted) }
    }
}
