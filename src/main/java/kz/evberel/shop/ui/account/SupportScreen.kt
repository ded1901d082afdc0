package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.evberel.shop.ui.common.chromePadding

/** Поддержка: написать в чат или позвонить в магазин. */
@Composable
fun SupportScreen(onOnlineChat: () -> Unit, onPhoneContact: () -> Unit) {
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = chromePadding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Group("Поддержка") {
                Section(Icons.AutoMirrored.Outlined.Chat, "Онлайн-чат", onClick = onOnlineChat)
                Divider()
                Section(Icons.Outlined.Phone, "Позвонить в магазин", onClick = onPhoneContact)
            }
        }
    }
}
