/*
 * Renders one repair from a lazy list as a card, picking the Repair at the given index and showing
 * its product, reason, cost, approval outcome and status title, a drop-off hint, answer buttons,
 * intake photos, a collapsible step list, service messages and a meta line. The class is built
 * with the shared list, a photo URL prefix, the screen state, the view model, a Context for toasts
 * and a mutable photo holder, and its invoke extension is then called once per index inside a
 * LazyItemScope. Agreeing goes through AgreeAction. Declining first asks for confirmation in a
 * dialog, then calls vm.answer. Tapping a photo writes its full URL into photoState for whatever
 * observes it.
 */
package kz.evberel.shop.ui.account

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kz.evberel.shop.net.Repair
import kz.evberel.shop.ui.common.ActionButton
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.ok
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.RepairsVm

/**
 * Content of a single repair card in the repairs list.
 */
internal class RepairItemContent(
    private val items: List<Repair>,
    private val base: String,
    private val screenState: State<RepairsVm.State>,
    private val vm: RepairsVm,
    private val context: Context,
    private val photoState: MutableState<String>
) {
    /**
     * Declared as an operator extension on LazyItemScope, so code inside a lazy item block can
     * call an instance directly with an index.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie in 0 until items.size, or List.get throws.
        val repair = items[index]

        // drawBehind comes before padding in the chain, so the 3 dp amber strip for fresh repairs
        // covers the card's full height at its left edge, padding area included.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(bg)
                .then(
                    if (repair.fresh) Modifier.drawBehind { drawRect(amber, size = Size(3.dp.toPx(), size.height)) }
                    else Modifier
                ).padding(14.dp)
        ) {
            if (repair.fresh) {
                Text(
                    "Новое", color = amber,
                    fontSize = 11.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // weight(1f) gives this column all the width the status title leaves free, so long
                // product text wraps instead of pushing the title out of the row.
                Column(Modifier.weight(1f)) {
                    Text(repair.product, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    if (repair.reason.isNotEmpty()) {
                        Text(repair.reason, color = muted, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
                    }
                    if (repair.cost.isNotEmpty()) {
                        Text(
                            "Сумма ремонта: " + repair.cost, color = ink,
                            fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp)
                        )
                    }
                    // Only the exact strings "agreed" and "declined" produce a line. Any other
                    // value, including an empty one, shows nothing here.
                    if (repair.approval == "agreed") {
                        Text(
                            "Вы согласились на ремонт", color = ok,
                            fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 2.dp)
                        )
                    } else if (repair.approval == "declined") {
                        Text(
                            "Вы отказались от ремонта", color = warn,
                            fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 2.dp)
                        )
                    }
                }
                // The title colour comes from tone(repair), the same value passed to every StepRow
                // below, so the title and the steps share one colour.
                Text(
                    repair.title, color = tone(repair), fontSize = 12.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 10.dp)
                )
            }

            // The hint names the shop only when point is non-empty. For example, point "Центр" and
            // id 42 give a text containing «Центр» and ending with №42.
            if (repair.awaiting) {
                Text(
                    "Принесите товар" +
                        (if (repair.point.isNotEmpty()) " в магазин «" + repair.point + "»" else " в магазин") +
                        " и назовите номер телефона — менеджер найдёт заявку №" + repair.id + ".",
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp)
                        .clip(RoundedCornerShape(10.dp)).background(amber.copy(alpha = 0.12f))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    color = ink, fontSize = 13.sp
                )
            }

            if (repair.canAnswer) {
                // Decline confirmation dialog visibility, reset when the repair id changes.
                val declining = remember(repair.id) { mutableStateOf(false) }
                // This is true only while the screen state's answering id equals this repair's id,
                // so a request in flight for one card leaves the buttons on other cards unchanged.
                val answering = screenState.value.answering == repair.id
                Row(
                    Modifier.fillMaxWidth().padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // While answering, the label switches to the sending text, and both buttons
                    // receive the same !answering flag, tying them to the one pending request.
                    ActionButton(
                        if (answering) "Отправляем…"
                        else "Согласен",
                        Modifier.weight(1f), false, !answering, onClick = AgreeAction(vm, repair, context)
                    )
                    ActionButton(
                        "Отказаться", Modifier.weight(1f), false, !answering,
                        color = warn, onClick = { declining.value = true }
                    )
                }
                // Confirming hides the dialog before calling vm.answer with "declined". The
                // callback shows its argument as a long toast, and dismissing or cancelling only
                // hides the dialog.
                if (declining.value) {
                    AlertDialog(
                        onDismissRequest = { declining.value = false },
                        confirmButton = {
                            TextButton(onClick = {
                                declining.value = false
                                vm.answer(repair.id, "declined") { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
                            }) { Text("Отказаться", color = warn) }
                        },
                        dismissButton = {
                            TextButton(onClick = { declining.value = false }) { Text("Отмена", color = ink) }
                        },
                        title = { Text("Отказаться от ремонта?") },
                        text = { Text(repair.product) },
                        containerColor = bg
                    )
                }
            }

            // Both checks are needed because each image URL is base + name. With base "p/" and
            // photo "a.jpg", the image loads from "p/a.jpg".
            if (repair.photos.isNotEmpty() && base.isNotEmpty()) {
                Row(
                    Modifier.fillMaxWidth().padding(top = 10.dp).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top
                ) {
                    // The click stores the same concatenated URL in photoState, leaving its
                    // display to the holder of that state.
                    repair.photos.forEach { name ->
                        AsyncImage(
                            base + name, contentDescription = "Фото при приёме",
                            modifier = Modifier.size(64.dp).clip(RoundedCornerShape(8.dp))
                                .background(bgAlt).clickable(onClick = { photoState.value = base + name }),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }

            // Steps stay hidden while the repair is awaiting drop-off. open starts from
            // repair.open and is keyed by repair.id, so a different repair in this slot starts
            // from its own flag, while the same id keeps the user's toggle across recompositions.
            if (repair.steps.isNotEmpty() && !repair.awaiting) {
                val open = remember(repair.id) { mutableStateOf(repair.open) }
                Column(Modifier.padding(top = 10.dp)) {
                    if (open.value) {
                        repair.steps.forEachIndexed { i, step ->
                            StepRow(step, tone(repair), i == repair.steps.lastIndex)
                        }
                    }
                    val stepsExpandedLabel = if (open.value) {
                        "Скрыть этапы"
                    } else {
                        val done = repair.steps.count { it.state != "todo" }
                        "Этапы ремонта (" + done + " из " + repair.steps.size + ")"
                    }
                    Text(
                        stepsExpandedLabel, color = amber, fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 4.dp).clickable(onClick = { open.value = !open.value })
                    )
                }
            }

            // Messages appear in list order with no collapse. Fresh ones get a pale amber
            // background and the rest get bgAlt.
            repair.messages.forEach { msg ->
                Column(
                    Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(10.dp))
                        .background(if (msg.fresh) amber.copy(alpha = 0.12f) else bgAlt)
                        .padding(horizontal = 10.dp, vertical = 8.dp)
                ) {
                    Text("Сервис-центр · " + msg.date, color = muted, fontSize = 11.sp)
                    Text(msg.text, color = ink, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
                }
            }

            // The date always appears. The update date is appended only when it differs from the
            // intake date, and the point only when non-empty, so equal dates and an empty point
            // leave just the intake part.
            val meta = buildString {
                append("Принято ")
                append(repair.date)
                if (repair.updated != repair.date) append(" · обновлено ").append(repair.updated)
                if (repair.point.isNotEmpty()) append(" · ").append(repair.point)
            }
            Text(meta, color = muted, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
        }
    }
}
