/*
 * Submits the account form through login or registration, chosen by the register flag. On success
 * it updates the shop's customer and cart and then calls back; on failure it fills the error and
 * field states.
 */
package kz.evberel.shop.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.vm.ShopVm

/** Отправка формы: вход или регистрация по коду. */
internal suspend fun authSubmit(
    ctx: Context,
    birthday: String?,
    shop: ShopVm,
    onDone: () -> Unit,
    register: MutableState<Boolean>,
    name: MutableState<String>,
    phone: MutableState<TextFieldValue>,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    fields: MutableState<Map<String, String>>,
) {
    // Login sends only phone, code and device; registration also sends the name and the birthday,
    // with a null birthday sent as an empty string.
    val answer = if (!register.value) ctx.repo().waLogin(phone.value.text.trim(), code.value.trim(), authDevice())
    else ctx.repo().waRegister(name.value.trim(), phone.value.text.trim(), code.value.trim(), authDevice(), birthday.orEmpty())
    // Busy is cleared for both outcomes before the reply is handled.
    busy.value = false
    when (answer) {
        is Answer.Ok -> { shop.setCustomer(answer.data.customer); shop.cartStore.refresh(); onDone() }
        is Answer.Err -> { error.value = answer.message.ifEmpty { "Не получилось войти" }; fields.value = answer.fields }
    }
}
