package kz.evberel.shop.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import kz.evberel.shop.ui.theme.muted

/**
 * This is the panel body for qrLoginSitePanel. 18.sp lineHeight over 13.sp text
 * spaces the wrapped lines.
 */
internal val qrLoginHintText: @Composable () -> Unit = {
    Text(
        text = "Откройте shop.example на компьютере и зайдите на страницу входа — код там показан сразу, под формой. Наведите на него камеру: пароль вводить не нужно.",
        color = muted,
        fontSize = 13.sp,
        lineHeight = 18.sp
    )
}
