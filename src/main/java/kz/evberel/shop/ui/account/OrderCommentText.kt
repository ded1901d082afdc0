/*
 * Shows the order's comment as small muted text, with a set line height for multi-line comments.
 */
package kz.evberel.shop.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import kz.evberel.shop.net.OrderInfo
import kz.evberel.shop.ui.theme.muted

/** The customer's comment text content. */
@Composable
internal fun OrderCommentText(order: OrderInfo) {
    Text(
        order.comment,
        fontSize = 12.sp,
        color = muted,
        lineHeight = 17.sp,
    )
}
