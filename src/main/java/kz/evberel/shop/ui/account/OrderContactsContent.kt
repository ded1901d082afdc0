package kz.evberel.shop.ui.account

import androidx.compose.runtime.Composable
import kz.evberel.shop.net.OrderInfo

/** Recipient, delivery and payment details; the address line is shown only when present. */
@Composable
internal fun OrderContactsContent(order: OrderInfo) {
    InfoLine("Получатель", order.name)
    InfoLine("Телефон", order.phone)
    InfoLine("Доставка", order.shipping)
    // Only the address is skipped when empty; the other lines always render.
    if (order.address.isNotEmpty()) InfoLine("Адрес", order.address)
    InfoLine("Оплата", order.payment)
}
