/*
 * Shows the signed-in customer's shop purchases as a paged list of invoices, and lets them file a
 * repair request for a single line. PurchasesScreen reads PurchasesVm state and chooses one of
 * four views: loading, error, empty or the list. Expanded invoices, the line being reported and
 * the success notice are local UI state owned by PurchasesScreen. PurchaseItemRow writes to the
 * first two through the list and callback it is given. The dialog sends through vm.requestRepair;
 * a non-empty message from it becomes the notice shown at the top of the list.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kz.evberel.shop.net.Purchase
import kz.evberel.shop.net.PurchaseItem
import kz.evberel.shop.net.ShopPoint
import kz.evberel.shop.ui.common.ActionButton
import kz.evberel.shop.ui.common.Empty
import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.ui.common.LabeledField
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.PurchasesVm

// «Мои покупки» — список накладных; позиции раскрываются по тапу.

@Composable
fun PurchasesScreen(
    vm: PurchasesVm,
    onProduct: (Int) -> Unit,
    /** «Купить ещё раз» — позиции накладной. */
    onBuyAgain: (List<Pair<Int, String>>) -> Unit = {},
    onRequested: () -> Unit = {},
) {
    // Collected with lifecycle awareness, so no state updates arrive while the screen is stopped.
    val st by vm.state.collectAsStateWithLifecycle()
    // раскрытые позиции
    val expanded = remember { mutableStateListOf<Int>() }
    // Non-null only while the repair dialog is open. It is set from a row's "Сдать в ремонт" and
    // cleared by the dialog's onClose.
    var repairItem by remember { mutableStateOf<Pair<Purchase, PurchaseItem>?>(null) }
    // Empty means no banner. It is only ever set to a non-empty message from a successful request,
    // so once shown the banner stays while this screen is composed.
    var notice by remember { mutableStateOf("") }

    // The Unit key runs the first load once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    // The full-screen spinner appears only when nothing is loaded yet. A later load, such as the
    // next page, keeps the existing list on screen.
    if (st.loading && st.purchases.isEmpty()) { Loading(); return }
    // Any error replaces the whole screen, even if purchases were already loaded. Its retry calls
    // load() again.
    if (st.error.isNotEmpty()) { ErrorView(st.error) { vm.load() }; return }
    if (st.purchases.isEmpty()) {
        Empty("Покупок в магазине пока нет. Назовите кассиру свой номер телефона при покупке — и она появится здесь.")
        return
    }

    // Item order is banner, totals header, invoices, then "show more".
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = chromePadding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (notice.isNotEmpty()) item {
            NoticeItem(notice, onRequested)
        }
        item {
            PurchasesHeader(st)
        }
        // Keys are purchase ids, so two purchases with the same id would make LazyColumn throw.
        items(st.purchases, key = { it.id }) { p ->
            PurchaseItemRow(p, expanded, onProduct, onRequested, onBuyAgain) { repairItem = it }
        }
        // "Show more" appears while pages remain. For example, page 2 of 3 shows it, but page 3 of
        // 3 does not.
        if (st.paging.page < st.paging.pages) item {
            LoadMoreItem(st, vm)
        }
    }

    // Заявка на ремонт/замену выбранной позиции.
    repairItem?.let { (p, item) ->
        RepairRequestDialog(
            p, item, st.points,
            onSend = { pointId, reason, done ->
                vm.requestRepair(p.id, item.line, pointId, reason, done)
            },
            onClose = { sent -> repairItem = null; if (sent.isNotEmpty()) notice = sent },
        )
    }
}

// Заявка на ремонт позиции покупки: что случилось и куда принести товар.
@Composable
private fun RepairRequestDialog(
    p: Purchase, item: PurchaseItem, points: List<ShopPoint>,
    onSend: (pointId: Int, reason: String, done: (ok: Boolean, msg: String, fields: Map<String, String>) -> Unit) -> Unit,
    onClose: (sentMsg: String) -> Unit,
) {
    // 0 until a point is tapped; while it is 0 the send action asks for a point instead.
    val pointState = remember { mutableStateOf(0) }
    // Delegates to pointState, so a tap on a point writes the same holder that the send action was
    // given.
    var point by pointState
    val reasonState = remember { mutableStateOf("") }
    val reason by reasonState
    val errState = remember { mutableStateOf("") }
    val err by errState
    // Passed as a holder rather than a value, so the send action can lock both buttons and
    // dismissal while a request runs.
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState

    // On failure the dialog stays open and shows the message (a field's own message first); on
    // success it closes and hands the message up.
    AlertDialog(
        onDismissRequest = { if (!busy) onClose("") },
        confirmButton = {
            TextButton(onClick = RepairRequestSendAction(onSend, pointState, errState, reasonState, busyState, onClose),
                enabled = !busy) { RepairRequestSendButtonText(busyState)(this) }
        },
        dismissButton = { TextButton(onClick = { onClose("") }, enabled = !busy) { Text("Отмена") } },
        title = { Text("Ремонт или замена") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(item.name, color = ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // The warranty suffix appears only when the line has a warranty date. Its text
                // depends on warrantyActive, e.g. "Накладная №N от D · гарантия до W".
                Text(
                    "Накладная №${p.number} от ${p.date}" +
                        if (item.warranty.isNotEmpty())
                            (if (item.warrantyActive) " · гарантия до ${item.warranty}" else " · гарантия закончилась")
                        else "",
                    color = muted, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
                )
                Text("Куда принесёте", color = muted, fontSize = 13.sp, modifier = Modifier.padding(bottom = 6.dp))
                // Draws one tappable row per point. A row is highlighted with an amber border and
                // bold name only when its id equals point.
                points.forEach { shopPoint ->
                    val selected = shopPoint.id == point
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = 6.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (selected) bg else bgAlt)
                            .border(if (selected) 1.5.dp else 0.dp, if (selected) amber else bgAlt, RoundedCornerShape(12.dp))
                            .clickable { point = shopPoint.id }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.Top,
                    ) { Text(shopPoint.name, color = ink, fontSize = 14.sp,
                        fontWeight = if (shopPoint.id == point) FontWeight.Bold else FontWeight.Normal) }
                }
                // The change handler is built from both the reason and error holders, not from the
                // current reason value.
                LabeledField("Что случилось", reason, RepairRequestReasonChanged(reasonState, errState), Modifier.padding(top = 8.dp),
                    placeholder = "Не включается, искрит…")

                // Shows nothing until some step puts a message into errState.
                if (err.isNotEmpty()) Text(err, color = warn, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }
        },
        containerColor = bg,
    )
}

// Заявка отправлена: текст от сервера и переход к ремонтам.
@Composable
private fun NoticeItem(notice: String, onRequested: () -> Unit) {
    // The whole card is tappable and leads to the repairs screen through onRequested.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(amber.copy(alpha = 0.12f))
            .clickable(onClick = onRequested).padding(14.dp),
    ) {
        Text(notice, color = ink, fontSize = 13.sp)
        Text("Мои ремонты", color = ink, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp))
    }
}

// Итоги: сколько покупок и на какую сумму.
@Composable
private fun PurchasesHeader(st: PurchasesVm.State) {
    // count and sum come straight from the view-model state, not from the loaded page, so they can
    // cover purchases not yet paged in.
    Text("Покупок: ${st.count} · на сумму ${st.sum}", color = muted, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 4.dp))
}

// Накладная: номер, дата, сумма; тап раскрывает позиции с гарантией и ремонтом.
@Composable
private fun LazyItemScope.PurchaseItemRow(
    p: Purchase,
    expanded: SnapshotStateList<Int>,
    onProduct: (Int) -> Unit,
    onRequested: () -> Unit,
    onBuyAgain: (List<Pair<Int, String>>) -> Unit,
    onRepair: (Pair<Purchase, PurchaseItem>) -> Unit,
) {
    // Open/closed state is keyed by purchase id in the parent's list, so it survives row
    // recomposition and list scrolling.
    val open = p.id in expanded
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(bg)
            .clickable { if (open) expanded.remove(p.id) else expanded.add(p.id) }.padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text("Накладная №${p.number}", color = ink, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                Text("${p.date} · ${p.items.size} ${positions(p.items.size)}", color = muted, fontSize = 12.sp)
            }
            Text(p.total, color = ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }
        // A collapsed invoice shows only its number, date, line count and total.
        if (!open) return@Column
        p.items.forEach { item ->
            Column(Modifier.fillMaxWidth().padding(top = 12.dp)) {
                // Lines without a catalogue product (product_id 0) don't open a product page.
                Text(item.name, color = ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    modifier = if (item.productId > 0) Modifier.clickable { onProduct(item.productId) } else Modifier)
                // Quantity and total are printed exactly as the purchase data gives them, with no
                // formatting here.
                Text("${item.quantity} шт. · ${item.total}", color = muted, fontSize = 12.sp)
                if (item.warranty.isNotEmpty()) Text(
                    if (item.warrantyActive) "Гарантия до ${item.warranty}" else "Гарантия закончилась",
                    color = muted, fontSize = 12.sp,
                )
                // An existing request takes priority. The repair action appears only for
                // repairable lines with no request yet.
                if (item.requested) {
                    Text("Заявка на ремонт подана", color = amber, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 4.dp).clickable(onClick = onRequested))
                } else if (item.repairable) {
                    // Passes the invoice and line up, where they become repairItem and open the
                    // dialog.
                    Text("Сдать в ремонт", color = amber, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 4.dp).clickable { onRepair(p to item) })
                }
            }
        }
        // Only catalogue lines are collected, as (productId, quantity) pairs. For example, lines
        // (5,"2") and (0,"1") give [(5,"2")].
        val again = p.items.filter { it.productId > 0 }.map { it.productId to it.quantity }
        // The "buy again" block is skipped when no line has a catalogue product.
        if (again.isNotEmpty()) Column(Modifier.padding(top = 12.dp)) { BuyAgainItem(onBuyAgain, again) }
    }
}

// Следующая страница покупок.
@Composable
private fun LoadMoreItem(st: PurchasesVm.State, vm: PurchasesVm) {
    // Disabled whenever st.loading is true, so no new page request can start from here during any
    // load.
    ActionButton("Показать ещё", Modifier.fillMaxWidth(), enabled = !st.loading, onClick = { vm.more() })
}

/**
 * Chooses the Russian plural form of "позиция" for a count from its last one and two digits.
 */
internal fun positions(n: Int): String {
    // For a negative n both remainders are negative, so it falls to "позиций".
    val m10 = n % 10; val m100 = n % 100
    return when {
        // Checked first so that 11–14 and 111–114 take "позиций", even though 11 and 111 end in 1
        // and 12 ends in 2. For example, 21 gives "позиция", 23 gives "позиции" and 12 gives
        // "позиций".
        m100 in 11..14 -> "позиций"
        m10 == 1 -> "позиция"
        m10 in 2..4 -> "позиции"
        else -> "позиций"
    }
}
