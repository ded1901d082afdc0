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
    // Names are trimmed before sending, while the phone number goes out as the field's raw text.
    val payload = buildMap {
        put("firstname", readName(name).trim())
        put("lastname", readSurname(surname).trim())
        put("telephone", readPhone(phone).text)
        put("buyer", readBuyer(buyer))
        put("shipping_method", readShipping(shipping))
        put("payment_method", readPayment(payment))
        put("city", readCity(city))
        put("address", readAddress(address))
        put("comment", readComment(comment))
        // Company details are only sent for business buyers
        if (readBuyer(buyer) == "company") {
            put("company", readCompany(company))
            put("bin", readBin(bin))
        }
    }
    // On success the cart is refreshed before onPlaced gets the new order id. On error a blank
    // server message falls back to a fixed text, and per-field errors are stored.
    when (val answer = repo(context).placeOrder(payload)) {
        is Answer.Ok -> { shop.cartStore.refresh(); onPlaced(answer.data.orderId) }
        is Answer.Err -> { writeError(error, answer.message.ifEmpty { "Не удалось оформить" }); writeFields(fields, answer.fields) }
    }
    // Runs after either answer, so the busy flag clears on success and on error alike.
    writeBusy(busy, false)
}
