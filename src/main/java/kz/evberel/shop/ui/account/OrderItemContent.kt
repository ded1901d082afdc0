package kz.evberel.shop.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kz.evberel.shop.net.OrderRow

class OrderItemContent(
    private val items: List<OrderRow>,
    private val openIds: SnapshotStateList<Int>,
    private val base: String,
    private val onOpen: (OrderRow) -> Unit,
    private val onBuyAgain: (OrderRow) -> Unit,
    private val cancelling: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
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

// OrderCard's callbacks, one card at a time.

/** Opens the card, or closes it when it is open. */
internal class OrderToggleAction(
    private val isOpen: Boolean,
    private val openIds: SnapshotStateList<Int>,
    private val row: OrderRow,
) : () -> Unit {
    override fun invoke() {
        if (isOpen) openIds.remove(row.id) else openIds.add(row.id)
    }
}

/** Opens the order's page. */
internal class OrderOpenAction(private val onOpen: (OrderRow) -> Unit, private val row: OrderRow) : () -> Unit {
    override fun invoke() = onOpen(row)
}

/** Hands the order on to buy it again. */
internal class OrderBuyAgainAction(private val onBuyAgain: (OrderRow) -> Unit, private val row: OrderRow) : () -> Unit {
    override fun invoke() = onBuyAgain(row)
}

/** Asks to cancel the order: raises the flag that shows the confirmation. */
internal class OrderCancelAction(private val row: OrderRow, private val cancelling: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        cancelling.value = true
    }
}
