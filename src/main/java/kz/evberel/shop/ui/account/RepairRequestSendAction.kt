/*
 * Validates point and reason, then calls onSend with a callback that clears sending and closes on
 * success or shows an error.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

/** Валидация и отправка заявки на ремонт. */
internal class RepairRequestSendAction(
    private val onSend: (Int, String, (Boolean, String, Map<String, String>) -> Unit) -> Unit,
    private val point: MutableState<Int>,
    private val error: MutableState<String>,
    private val reason: MutableState<String>,
    private val sending: MutableState<Boolean>,
    private val onClose: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (point.value == 0) { error.value = "Выберите магазин."; return }
        // After trimming, "ok " has length 2 and is rejected.
        if (reason.value.trim().length < 3) { error.value = "Опишите, что случилось."; return }
        sending.value = true
        onSend(point.value, reason.value.trim()) { success, message, fields ->
            sending.value = false
            // A failure shows the first field message, or message when fields is empty.
            if (success) onClose(message) else error.value = fields.values.firstOrNull() ?: message
        }
    }
}
