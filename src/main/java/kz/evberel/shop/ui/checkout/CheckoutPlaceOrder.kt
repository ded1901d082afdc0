/*
 * Builds the order request from the checkout form, sends it through the repository, and writes the
 * outcome back into the caller's state holders. The caller owns every MutableState; this function
 * only reads the form fields and writes error, fields and busy.
 */
package kz.evberel.shop.ui.checkout

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.vm.ShopVm

internal suspend fun checkoutPlaceOrder(
    context: Context,
    shop: ShopVm,
    onPlaced: (Int) -> Unit,
    name: MutableState<String>,
    surname: MutableState<String>,
    phone: MutableState<TextFieldValue>,
    buyer: MutableState<String>,
    shipping: MutableState<String>,
    payment: MutableState<String>,
    city: MutableState<String>,
    address: MutableState<String>,
    comment: MutableState<String>,
    company: MutableState<String>,
    bin: MutableState<String>,
    error: MutableState<String>,
    fields: MutableState<Map<String, String>>,
    busy: MutableState<Boolean>
) {
    // Name and surname are trimmed, while the other values, including the raw phone text, are sent
    // exactly as entered.
    val payload = buildMap {
        put("firstname", name.value.trim())
        put("lastname", surname.value.trim())
        put("telephone", phone.value.text)
        put("buyer", buyer.value)
        put("shipping_method", shipping.value)
        put("payment_method", payment.value)
        put("city", city.value)
        put("address", address.value)
        put("comment", comment.value)
        // Company details are only sent for business buyers
        if (buyer.value == "company") {
            put("company", company.value)
            put("bin", bin.value)
        }
    }
    // On success the cart is refreshed before onPlaced gets the new order id. On failure an empty
    // server message falls back to a default text, and the per-field errors replace the previous
    // map.
    when (val answer = context.repo().placeOrder(payload)) {
        is Answer.Ok -> { shop.cartStore.refresh(); onPlaced(answer.data.orderId) }
        is Answer.Err -> { error.value = answer.message.ifEmpty { "Не удалось оформить" }; fields.value = answer.fields }
    }
    // Reset after either outcome.
    busy.value = false
}
