package kz.evberel.shop.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kz.evberel.shop.net.OrderRow

class OrderItemContent(
    private val items: List<OrderRow>,
    private val openIds: SnapshotStateList<String>,
    private val base: String,
    private val onOpen: (OrderRow) -> Unit,
    private val onBuyAgain: (OrderRow) -> Unit,
    private val cancelling: MutableState<Boolean>
) : @Composable LazyItemScope.(Int) -> Unit {


    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be below items.size, or this throws.
        val row = items[index]
        // Reading openIds during composition makes this card recompose whenever an id is added to
        // or removed from the list.
        val isOpen = openIds.contains(row.id)

        OrderCard(
            row,
            base,
            isOpen,
            OrderToggleAction(isOpen, openIds, row),
            OrderOpenAction(onOpen, row),
            OrderBuyAgainAction(onBuyAgain, row),
            OrderCancelAction(row, cancelling)
        )
    }
}
