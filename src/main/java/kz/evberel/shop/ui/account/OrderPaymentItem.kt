package kz.evberel.shop.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kz.evberel.shop.net.OrderInfo
import kz.evberel.shop.ui.common.Panel

/** Section «Получение и оплата». */
@Composable
internal fun LazyItemScope.OrderPaymentItem(order: OrderInfo) {
    // Fixed title; the body content comes entirely from OrderContactsContent for this order.
    Panel(title = "Получение и оплата") {
        OrderContactsContent(order)
    }
}
