/*
 * Places the order's comment in a Panel titled «Примечание» as one lazy-list item, with
 * OrderCommentText supplying the body.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kz.evberel.shop.net.OrderInfo
import kz.evberel.shop.ui.common.Panel

/** Section «Примечание» — only the customer's comment. */
@Composable
internal fun LazyItemScope.OrderCommentItem(order: OrderInfo) {
    Panel(title = "Примечание") { OrderCommentText(order) }
}
