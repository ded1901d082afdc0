/*
 * Sends the trimmed form fields to the repository and routes the reply: the returned address list
 * goes to the callback, and a failure message goes into the error state.
 */
package kz.evberel.shop.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Address
import kz.evberel.shop.net.Answer

/** Сохранить адрес на сервере. */
internal suspend fun addressFormSave(
    ctx: Context,
    initial: Address?,
    onSaved: (List<Address>) -> Unit,
    title: MutableState<String>,
    city: MutableState<String>,
    address: MutableState<String>,
    isDefault: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
) {
    // A null initial address is sent with id 0.
    val r = ctx.repo().saveAddress(
        initial?.id ?: 0, title.value.trim(), city.value.trim(),
        address.value.trim(), isDefault.value,
    )
    // Busy is cleared before either branch, so the form is released on both success and failure;
    // it is never set to true here.
    busy.value = false
    when (r) {
        is Answer.Ok -> {
            onSaved(r.data.addresses)
        }
        is Answer.Err -> {
            // An empty server message falls back to a fixed text.
            error.value = r.message.ifEmpty { "Не удалось сохранить" }
        }
    }
}
