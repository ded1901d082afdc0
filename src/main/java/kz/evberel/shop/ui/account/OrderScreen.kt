/*
 * Shows one order, found by id through OrdersVm, as a scrolling column of panels and lets the user
 * buy it again or cancel it. The view model's state flow decides what is drawn: while loading, or
 * before an order arrives, only a spinner or an error view appears; otherwise the panels follow in
 * a fixed order. Cancelling takes two steps. A local flag opens a confirmation dialog, and the
 * result of vm.cancel goes into a local note that a panel then shows. The state, flag and note
 * handles are passed as State objects to the item composables, so those items read or change the
 * same values as this screen.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.Panel
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.OrdersVm

@Composable
fun OrderScreen(vm: OrdersVm, orderId: Int, onBuyAgain: (List<Pair<Int, String>>) -> Unit = {}) {
    // The State handle is kept next to the delegated value because CancelButtonItem receives the
    // handle itself, not a snapshot of the state.
    val stateHandle = vm.state.collectAsStateWithLifecycle()
    val state by stateHandle
    // The dialog flag and the note live in remember, so they survive recomposition but start over
    // when this composable leaves composition.
    val askingHandle = remember { mutableStateOf(false) }
    var asking by askingHandle
    val noteHandle = remember { mutableStateOf("") }
    var note by noteHandle

    // Keyed on orderId, so the order is requested on first composition and again only when a
    // different id is passed.
    LaunchedEffect(orderId) { vm.open(orderId) }

    val order = state.order
    // The error is only looked at inside this branch, so an error that comes while an order is
    // shown and loading is false leaves the panels in place. Returning early here also skips the
    // cancel dialog below.
    if (state.loading || order == null) {
        if (state.error.isNotEmpty()) ErrorView(state.error, onRetry = { vm.open(orderId) }) else Loading()
        return
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = chromePadding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Panel(title = "Заказ №${order.id}") {
                Text("от ${order.date}", color = muted, fontSize = 12.sp)
                Spacer(Modifier.height(10.dp))
                InfoLine("Статус", order.status)
            }
        }
        item { OrderPaymentItem(order) }
        item { OrderItemsPanel(order) }

        // Only lines with a known product can be put back into the cart
        val reorderItems = order.products.filter { it.productId > 0 }
            .map { it.productId to it.quantity.toString() }
        // Example: products with id 12 (quantity 2) and id 0 give [12 to "2"], so the item is
        // added; if every id is 0 or less, it is left out.
        if (reorderItems.isNotEmpty()) {
            item { BuyAgainItem(onBuyAgain, reorderItems) }
        }

        if (order.comment.isNotEmpty()) item { OrderCommentItem(order) }
        // Both handles go to the cancel item so that its button can open the dialog below by
        // setting the shared flag.
        if (order.canCancel) item { CancelButtonItem(stateHandle, askingHandle) }
        // The note stays empty until a cancel attempt reports back, so this panel appears only
        // after one.
        if (note.isNotEmpty()) item { OrderNoteItem(noteHandle) }
    }

    // Confirming closes the dialog and clears any earlier note before the request is sent. The
    // callback gets an empty string on success, which becomes the fixed success text; any other
    // string is shown as it is.
    if (asking) AlertDialog(
        onDismissRequest = { asking = false },
        title = { Text("Отменить заказ №$orderId?") },
        text = { Text("Действие нельзя отменить.") },
        confirmButton = {
            TextButton(onClick = {
                asking = false
                note = ""
                vm.cancel(orderId) { err -> note = err.ifEmpty { "Заказ отменён" } }
            }) { Text("Отменить") }
        },
        dismissButton = { TextButton(onClick = { asking = false }) { Text("Назад") } },
    )
}

@Composable
internal fun InfoLine(label: String, value: String) {
    // The label has a fixed 110 dp width so that values line up from row to row, and the value
    // takes the rest of the width with weight 1.
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
        Text(label, Modifier.width(110.dp), muted, fontSize = 12.sp)
        Text(value, Modifier.weight(1f), ink, fontSize = 13.sp)
    }
}

/**
 * Typed as RowScope content so it fits button content slots, which take a RowScope lambda.
 */
internal val orderCancelButtonText: @Composable RowScope.() -> Unit = {
                        Text("Отменить заказ", color = warn)
                    }

internal val orderKeepButtonText: @Composable RowScope.() -> Unit = {
                        Text("Оставить")
                    }

internal val orderCancelWarningText: @Composable () -> Unit = {
                    Text("Вернуть его потом не выйдет — придётся оформлять заново.")
                }
