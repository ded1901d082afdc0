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
    val st by vm.state.collectAsStateWithLifecycle()
    // раскрытые позиции
    val expanded = remember { mutableStateListOf<Int>() }
    // A non-null pair opens the repair dialog; closing it sets this back to null.
    var repairItem by remember { mutableStateOf<Pair<Purchase, PurchaseItem>?>(null) }
    // Empty means no banner. It is set from the message the dialog returns after a successful
    // send.
    var notice by remember { mutableStateOf("") }

    // Keyed on Unit, so loading starts once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    // The spinner replaces the screen only on the first load; later loads keep the list that is
    // already shown.
    if (st.loading && st.purchases.isEmpty()) { Loading(); return }
    // An error hides any loaded purchases; retrying calls load() again.
    if (st.error.isNotEmpty()) { ErrorView(st.error) { vm.load() }; return }
    if (st.purchases.isEmpty()) {
        Empty("Покупок в магазине пока нет. Назовите кассиру свой номер телефона при покупке — и она появится здесь.")
        return
    }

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
        // Rows are keyed by purchase id, so expanded rows stay matched when more pages are
        // appended; Compose rejects duplicate keys.
        items(st.purchases, key = { it.id }) { p ->
            PurchaseItemRow(p, expanded, onProduct, onRequested, onBuyAgain) { repairItem = it }
        }
        // The load-more row is offered only while pages remain.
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
    onSend: (pointId: Int, reason: String, done: (ok: Boolean, msg: String, photos: Map<String, String>) -> Unit) -> Unit,
    onClose: (sentMsg: String) -> Unit,
) {
    // 0 until a point is tapped; it is passed to onSend as it is.
    var point by remember { mutableStateOf(0) }
    var reason by remember { mutableStateOf("") }
    var err by remember { mutableStateOf("") }
    // While true, both buttons are disabled and tapping outside does not close the dialog.
    var busy by remember { mutableStateOf(false) }

    // On failure the dialog stays open and shows the message; on success it closes and hands the
    // message up. The photos map is ignored.
    AlertDialog(
        onDismissRequest = { if (!busy) onClose("") },
        confirmButton = {
            TextButton(onClick = {
                onSend(point, reason) { ok, msg, _ -> busy = false; if (ok) onClose(msg) else err = msg }
            }, enabled = !busy) { Text("Отправить") }
        },
        dismissButton = { TextButton(onClick = { onClose("") }, enabled = !busy) { Text("Отмена") } },
        title = { Text("Ремонт или замена") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(item.name, color = ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // The warranty note appears only when the item has a warranty date.
                Text(
                    "Накладная №${p.number} от ${p.date}" +
                        if (item.warranty.isNotEmpty())
                            (if (item.warrantyActive) " · гарантия до ${item.warranty}" else " · гарантия закончилась")
                        else "",
                    color = muted, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
                )
                Text("Куда принесёте", color = muted, fontSize = 13.sp, modifier = Modifier.padding(bottom = 6.dp))
                points.forEach { sp ->
                    val sel = sp.id == point
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = 6.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (sel) bg else bgAlt)
                            .border(if (sel) 1.5.dp else 0.dp, if (sel) amber else bgAlt, RoundedCornerShape(12.dp))
                            .clickable { point = sp.id }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.Top,
                    ) { Text(sp.name, color = ink, fontSize = 14.sp,
                        fontWeight = if (sp.id == point) FontWeight.Bold else FontWeight.Normal) }
                }
                LabeledField("Что случилось", reason, { reason = it }, Modifier.padding(top = 8.dp),
                    placeholder = "Не включается, искрит…")

                if (err.isNotEmpty()) Text(err, color = warn, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }
        },
        containerColor = bg,
    )
}

/**
 * Russian plural for a count of items: 1, 21, 101 → «позиция»; 2–4, 22 → «позиции»; 0, 5–20,
 * 111–114 → «позиций». The 11..14 check runs first so 12 is not taken as ending in 2. Negative n
 * falls through to «позиций».
 */
private fun positions(n: Int): String {
    val m10 = n % 10; val m100 = n % 100
    return when {
        m100 in 11..14 -> "позиций"
        m10 == 1 -> "позиция"
        m10 in 2..4 -> "позиции"
        else -> "позиций"
    }
}
