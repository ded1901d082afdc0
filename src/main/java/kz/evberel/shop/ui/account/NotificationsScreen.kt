package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kz.evberel.shop.ui.common.Empty
import kz.evberel.shop.ui.common.chromePadding

/** Уведомления: о заказах и ремонтах приходят пушами, здесь их пока не хранят. */
@Composable
fun NotificationsScreen() {
    Empty("Уведомлений пока нет", Modifier.padding(chromePadding()))
}
