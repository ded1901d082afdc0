/*
 * Renders the send button's label in bold amber; reading sending during composition makes it
 * switch to a progress text whenever the send action flips that flag.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import kz.evberel.shop.ui.theme.amber

/** Текст кнопки отправки заявки. */
internal class RepairRequestSendButtonText(
    private val sending: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // apply only makes the passed RowScope the receiver.
        scope.apply {
            Text(
                text = if (sending.value) "Отправляем…" else "Отправить заявку",
                color = amber, fontWeight = FontWeight.Bold,
            )
        }
    }
}
