/*
 * Copies each reason edit into shared state and clears the error, so an old validation message
 * vanishes as the user types.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

/** Обработчик изменения причины ремонта. */
internal class RepairRequestReasonChanged(
    private val reason: MutableState<String>,
    private val error: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        reason.value = text
        error.value = ""
    }
}
