/*
 * Lists the user's orders as cards that open and close, fed by OrdersVm state, with server-side
 * paging and a cancel confirmation. OrdersScreen collects the state, remembers which cards are
 * open and which order is waiting to be cancelled, and shows one of four views: loading, error,
 * empty or the list. Each OrderCard gets plain callbacks, so a tap on a card only changes the
 * screen's open list or its cancel target. The dialog at the end then acts on that target through
 * vm.cancel. StageTrack and Thumb are drawn inside the cards, and statusTone turns a status id
 * into the colour shared by the badge and the progress bar.
 */
package kz.evberel.shop.ui.account

import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import kz.evberel.shop.net.OrderItem
import kz.evberel.shop.net.OrderRow
import kz.evberel.shop.net.OrderStage
import kz.evberel.shop.ui.common.ActionButton
import kz.evberel.shop.ui.common.Empty
import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.ok
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.OrdersVm

/**
 * «Мои заказы». Список заказов с раскрытием состава, прогрессом статуса и отменой.
 * Разбивка по страницам через «Показать ещё». Тап по карточке раскрывает её —
 * можно раскрыть несколько заказов разом.
 */
@Composable
fun OrdersScreen(vm: OrdersVm, onOpen: (Int) -> Unit, onSeen: () -> Unit = {}, base: String = "", onBuyAgain: (List<Pair<Int, String>>) -> Unit = {}) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates made in the background show up on return.
    val state by vm.state.collectAsStateWithLifecycle()
    // Ids of the open cards. It is a list rather than a single value so that several cards can be
    // open at once. It holds ids rather than positions, so it still matches after more pages are
    // appended.
    val expanded = remember { mutableStateListOf<Int>() }
    // The order whose cancel dialog is showing; null means no dialog.
    val cancelTarget = remember { mutableStateOf<OrderRow?>(null) }
    // The context is read during composition because the Toast is shown later from a click
    // callback, where composition locals cannot be read.
    val ctx = LocalContext.current
    // onSeen вызываем только после успешной перезагрузки списка.
    // Флаг requested отличает старый успешный результат от реального обновления:
    // ждём перехода в loading, затем завершения с error=="".
    val requested = remember { mutableStateOf(false) }

    // Loads the first page once, when the screen enters composition; vm.load() with no argument is
    // also the retry action below.
    LaunchedEffect(Unit) { vm.load() }
    // Runs again whenever loading or error changes. requested is never set back to false, so once
    // any load has started, every later change to loading false with an empty error calls onSeen
    // again, including the one after "Показать ещё".
    LaunchedEffect(state.loading, state.error) {
        if (state.loading) requested.value = true
        else if (requested.value && state.error.isEmpty()) onSeen()
    }

    when {
        // The spinner replaces the screen only when nothing is listed yet; while a further page
        // loads, the cards already shown stay visible.
        state.loading && state.orders.isEmpty() -> { Loading(); return }
        // This is checked before the empty case and whether or not orders are loaded, so any error
        // replaces the whole list, including an error from loading a further page.
        state.error.isNotEmpty() -> { ErrorView(state.error, onRetry = { vm.load() }); return }
        state.orders.isEmpty() -> { Empty("Заказов пока нет."); return }
        else -> {
            val orders = state.orders
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = chromePadding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys are order ids, so ids must be unique across all loaded pages, because
                // LazyColumn rejects duplicate keys. Each card's callbacks capture its own row.
                // The buy-again list keeps only items with a positive productId and pairs each
                // with its quantity as a string.
                items(orders, key = { it.id }) { order ->
                    OrderCard(
                        row = order,
                        base = base,
                        expanded = order.id in expanded,
                        onToggle = { if (order.id in expanded) expanded.remove(order.id) else expanded.add(order.id) },
                        onOpen = { onOpen(order.id) },
                        onBuyAgain = { onBuyAgain(order.items.filter { it.productId > 0 }.map { it.productId to it.quantity.toString() }) },
                        onCancel = { cancelTarget.value = order },
                    )
                }
                // «Показать ещё» — серверная разбивка по страницам.
                if (state.paging.page < state.paging.pages) {
                    // Example: on page 2 of 5 the button asks for page 3; once page equals pages,
                    // the item is not added.
                    item {
                        ActionButton("Показать ещё", Modifier.fillMaxWidth(), onClick = { vm.load(state.paging.page + 1) })
                    }
                }
            }
        }
    }

    // Confirming starts the cancel and closes the dialog at once, before any result arrives. The
    // callback shows a long Toast only for a non-empty message, so a successful cancel shows
    // nothing here.
    cancelTarget.value?.let { row ->
        AlertDialog(
            onDismissRequest = { cancelTarget.value = null },
            title = { Text("Отменить заказ №${row.id}?") },
            text = { Text("Вернём товары на склад и оформим возврат, если были оплаты. Отменить можно только до отправки.") },
            confirmButton = { TextButton(onClick = { vm.cancel(row.id) { if (it.isNotEmpty()) Toast.makeText(ctx, it, Toast.LENGTH_LONG).show() }; cancelTarget.value = null }) { Text("Отменить") } },
            dismissButton = { TextButton(onClick = { cancelTarget.value = null }) { Text("Назад") } },
            containerColor = bg,
        )
    }
}

/** Карточка заказа: свёрнутая — миниатюры товаров, развёрнутая — состав и действия. */
@Composable
internal fun OrderCard(
    row: OrderRow,
    base: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    onOpen: () -> Unit,
    onBuyAgain: () -> Unit,
    onCancel: () -> Unit,
) {
    // The tone is computed once and shared by the status pill and the progress bar.
    val tone = statusTone(row.statusId)
    // Modifier order matters here. clip comes before background and clickable, so both the fill
    // and the tap ripple keep the rounded shape. The optional border is drawn over the background.
    // padding comes last, so taps on the padding also toggle the card. animateContentSize smooths
    // the change in height when the card opens or closes.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            // «Свежий» заказ (статус изменился) — янтарная рамка и бейдж.
            .then(if (row.fresh) Modifier.border(1.5.dp, amber, RoundedCornerShape(14.dp)) else Modifier)
            .clickable { onToggle() }
            .animateContentSize()
            .padding(14.dp),
    ) {
        // Заголовок: номер + статус.
        Row(verticalAlignment = Alignment.Top) {
            // Weight 1 gives the number and meta lines the spare width and leaves the status pill
            // its natural width on the right.
            Column(Modifier.weight(1f)) {
                Text("Заказ №${row.id}", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, color = ink)
                // Empty parts are dropped before joining, so no stray separator appears; with an
                // empty shipping, only the date is shown.
                val meta = listOf(row.date, row.shipping).filter { it.isNotEmpty() }.joinToString(" · ")
                Text(meta, color = muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 2.dp))
            }
            // The pill fill is the status tone at 12% alpha. The padding before clip gives outer
            // spacing, and the padding after background gives inner spacing.
            Text(
                row.status,
                color = tone,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(tone.copy(alpha = 0.12f))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }

        // Бейдж «свежий» — статус изменился.
        if (row.fresh) {
            Row(
                Modifier
                    .padding(top = 8.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(amber.copy(alpha = 0.16f))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(7.dp).clip(CircleShape).background(amber))
                Text("Статус изменился", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = ink, modifier = Modifier.padding(start = 6.dp))
            }
        }

        // Прогресс по этапам: полоса сегментов и название текущего этапа под ней.
        if (row.track.isNotEmpty()) {
            // StageTrack reads list[idx], so it is called only when the track is not empty.
            StageTrack(row.track, tone)
        }

        if (!expanded) {
            // Свёрнуто: миниатюры + склейка названий.
            if (row.items.isNotEmpty()) {
                Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Shows at most four 44 dp thumbnails. Example: an order with seven items
                    // shows four thumbnails and a "+3" tile.
                    row.items.take(4).forEach { Thumb(it, base, 44); Spacer(Modifier.width(6.dp)) }
                    if (row.items.size > 4) {
                        Box(Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).background(bgAlt), contentAlignment = Alignment.Center) {
                            Text("+${row.items.size - 4}", color = muted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // The first item's name plus a count of the rest; three items give the first name
                // followed by "и ещё 2". first() runs only inside the isNotEmpty branch, so the
                // list has at least one element.
                val names = row.items.first().name + if (row.items.size > 1) "  и ещё ${row.items.size - 1}" else ""
                Text(names, color = ink, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 8.dp))
            }
        } else {
            // Развёрнуто: полные строки с суммами.
            HorizontalDivider(Modifier.padding(top = 12.dp), color = line)
            // Every item is listed here, unlike the four-thumbnail limit in the closed card.
            row.items.forEach {
                Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Thumb(it, base, 40)
                    Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                        Text(it.name, color = ink, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text("${it.quantity} шт.", color = muted, fontSize = 12.sp)
                    }
                    // An empty item total is shown as "под заказ" in the warning colour instead of
                    // an amount.
                    Text(
                        it.total.ifEmpty { "под заказ" },
                        color = if (it.total.isEmpty()) warn else ink,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        // Низ: оплата + итог, стрелка состояния.
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The payment text takes the free width and is cut with an ellipsis, so the total and
            // the arrow keep their room.
            Text(row.payment, color = muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Text(row.total, color = ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            Icon(
                if (expanded) Icons.Outlined.KeyboardArrowUp else Icons.Outlined.KeyboardArrowDown,
                null,
                modifier = Modifier.padding(start = 6.dp).size(22.dp),
                tint = muted,
            )
        }

        if (expanded) {
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // "Купить снова" is offered only if at least one item has a positive productId.
                // This is the same filter used to build the list passed to onBuyAgain.
                if (row.items.any { it.productId > 0 }) {
                    ActionButton("Купить снова", Modifier.weight(1f), onClick = onBuyAgain)
                }
                ActionButton("Подробнее", Modifier.weight(1f), false, onClick = onOpen)
            }
            // Whether cancelling is allowed comes from the row itself; the button only sets the
            // screen's cancel target, and the request is sent from the dialog.
            if (row.canCancel) {
                ActionButton("Отменить заказ", Modifier.fillMaxWidth().padding(top = 8.dp), false, onClick = onCancel, color = warn)
            }
        }
    }
}

/**
 * Прогресс-трек: полоса равных сегментов по числу этапов, под ней — название текущего этапа
 * и подсказка о следующем.
 */
@Composable
private fun StageTrack(list: List<OrderStage>, tone: Color) {
    val idx = list.indexOfLast { it.state != "todo" }.coerceAtLeast(0)
    Column(Modifier.fillMaxWidth().padding(top = 12.dp)) {
        // Полоса: по сегменту на этап — пройденные и текущий цветом статуса, остальные цветом линии.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            list.forEach { s ->
                Box(
                    Modifier
                        .weight(1f)
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(if (s.state == "todo") line else tone),
                )
            }
        }
        // Текущий этап и подсказка о следующем.
        Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
            Text(list[idx].name, color = ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // The step counter appears only when the current stage is the last one; otherwise the
            // next stage's name is shown.
            val hint =
                if (idx < list.lastIndex) "дальше: " + list[idx + 1].name
                else "шаг ${idx + 1} из ${list.size}"
            Text(hint, color = muted, fontSize = 12.sp)
        }
    }
}

/**
 * Draws a rounded tile of the given size in dp, holding either the item image or a placeholder
 * icon.
 */
@Composable
private fun Thumb(item: OrderItem, base: String, size: Int) {
    Box(
        Modifier.size(size.dp).clip(RoundedCornerShape(10.dp)).background(bgAlt),
        contentAlignment = Alignment.Center,
    ) {
        // An image needs both a non-empty path and a non-empty base. The URL is base and path
        // joined as they are, with no separator added. Otherwise the placeholder icon is half the
        // tile size, for example 22 dp in a 44 dp tile.
        if (item.image.isNotEmpty() && base.isNotEmpty()) {
            // Fit with 3 dp of padding keeps the whole image visible inside the rounded tile.
            AsyncImage(
                model = base + item.image,
                contentDescription = item.name,
                modifier = Modifier.size(size.dp).padding(3.dp),
                contentScale = ContentScale.Fit,
            )
        } else {
            Icon(Icons.Outlined.Inventory2, null, modifier = Modifier.size((size / 2).dp), tint = muted)
        }
    }
}

/** Цвет статуса по его id. */
private fun statusTone(statusId: Int): Color = when (statusId) {
    // Only the ids listed here get theme colours; every other id, unknown ones included, gets the
    // fixed blue in the else branch.
    3, 17 -> ok
    5 -> muted
    1 -> amber
    7 -> warn
    else -> Color(0xFF2F6FDB)
}

/**
 * RowScope content so it can be passed to button content slots.
 */
internal val ordersCancelButtonText: @Composable RowScope.() -> Unit = {
                        Text("Отменить заказ", color = warn)
                    }

internal val ordersKeepButtonText: @Composable RowScope.() -> Unit = {
                        Text("Оставить", color = muted)
                    }

internal val ordersCancelWarningText: @Composable () -> Unit = {
                    Text("Вернуть его потом не выйдет — придётся оформлять заново.")
                }
