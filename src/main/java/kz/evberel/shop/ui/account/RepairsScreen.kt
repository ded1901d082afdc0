/*
 * Shows the user's repairs from RepairsVm state as a loading indicator, an error view with retry,
 * an empty message or a lazy list, checked in that order. The state is collected with lifecycle
 * awareness, and load is requested once on first composition and again on retry. A photo URL is
 * kept in one shared mutable state: an empty string means no dialog, and any other value opens
 * PhotoDialog, whose close resets it. StepRow draws one node of a tracking timeline, coloured by
 * the step's state, with a connector down to the next step.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import kz.evberel.shop.net.Repair
import kz.evberel.shop.net.RepairStep
import kz.evberel.shop.ui.common.Empty
import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.inkSoft
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.ok
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.RepairsVm

/** «Мои ремонты»: цветной статус + пошаговое отслеживание. Если есть открытые
 *  ремонты — над списком заголовок. */
@Composable
fun RepairsScreen(vm: RepairsVm, base: String = "", onSeen: () -> Unit = {}) {
    // The State object is kept as well as the delegated value because it is passed on to
    // ServiceStatusItem and RepairItemContent.
    val state = vm.state.collectAsStateWithLifecycle()
    val st by state
    val context = LocalContext.current
    // The MutableState holder itself goes to RepairItemContent, and photoZoom reads and writes the
    // same value.
    val photo = remember { mutableStateOf("") }
    var photoZoom by photo

    LaunchedEffect(Unit) { vm.load() }
    // ремонты загружены без ошибки — сообщить, что они просмотрены
    LaunchedEffect(st.loading, st.error) { if (!st.loading && st.error.isEmpty()) onSeen() }

    when {
        // The spinner appears only while nothing is loaded yet, so a reload that already has
        // repairs keeps the list on screen. An error set during a load with an empty list still
        // shows the spinner, because this branch is checked first.
        st.loading && st.repairs.isEmpty() -> {
            Loading()
            // Returning early also skips the photo dialog at the end, so it can open only in the
            // list branch.
            return
        }
        st.error.isNotEmpty() -> {
            ErrorView(st.error, onRetry = { vm.load() })
            return
        }
        st.repairs.isEmpty() -> {
            Empty(
                "Вы ничего не сдавали в сервис. Если сдадите — здесь будет видно, на какой стадии ремонт.",
            )
            return
        }
        else -> LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = chromePadding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The header item is added only when the open count is positive.
            if (st.open > 0) item { ServiceStatusItem(state)(this) }
            // Repair ids are the item keys, so they must be unique within the list; a duplicate
            // key makes LazyColumn throw.
            items(st.repairs.size, key = { st.repairs[it].id }) { i ->
                with(RepairItemContent(st.repairs, base, state, vm, context, photo)) { invoke(i) }
            }
        }
    }
    // Placed after the when block so the dialog shows on top of the list; closing it writes an
    // empty string, which removes it.
    if (photoZoom.isNotEmpty()) PhotoDialog(photoZoom) { photoZoom = "" }
}

/** Фото на весь экран; тап в любом месте — закрыть. */
@Composable
private fun PhotoDialog(url: String, onClose: () -> Unit) {
    // usePlatformDefaultWidth = false lets the black backdrop fill the whole screen width instead
    // of the platform's narrower dialog width.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // The entire box is clickable, so a tap on the image also closes the dialog.
        Box(
            Modifier.fillMaxSize().background(Color.Black)
                .clickable { onClose() },
            contentAlignment = Alignment.Center,
        ) {
            // Fit scales the photo to the screen width without cropping.
            AsyncImage(
                model = url,
                contentDescription = "Фото",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

// -------- helpers --------

fun tone(repair: Repair): Color = when (repair.status) {
    "return_supplier", "not_repairable", "refused" -> warn
    "given" -> muted
    "to_shop" -> ok
    "approval" -> amber
    else -> inkSoft
}

/** Пошаговое отслеживание: done ✓ (зелёный), current ● (цветной ring),
 *  todo ○ (серый), с линией-стержнем и датой справа. */
@Composable
internal fun StepRow(step: RepairStep, tone: Color, last: Boolean) {
    val done = step.state == "done"
    val cur = step.state == "current"
    val col = if (done) ok else if (cur) tone else line
    // IntrinsicSize.Min sizes the row to its content, so the connector's weight(1f) stretches to
    // the height of the text beside it.
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
        // узел + стержень
        Column(Modifier.width(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A current step is filled with bg and ringed by a 3dp border in col, which makes it a
            // hollow ring. Other steps are filled solid with col and have no border.
            Box(
                Modifier.padding(top = 2.dp).size(14.dp).clip(CircleShape)
                    .background(if (cur) bg else col)
                    .border(if (cur) 3.dp else 0.dp, col, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                if (done) Icon(
                    Icons.Filled.Check, null, Modifier.size(10.dp), tint = bg,
                )
            }
            // The connector is left out for the last step. After a done step it is drawn in ok at
            // 60% alpha.
            if (!last) Box(
                Modifier.width(2.dp).weight(1f)
                    .background(if (done) ok.copy(alpha = 0.6f) else line),
            )
        }
        // текст шага + дата справа
        Row(
            Modifier.weight(1f).padding(start = 8.dp, bottom = if (last) 0.dp else 10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                step.title, color = if (step.state == "todo") muted else ink, fontSize = 13.sp,
                fontWeight = if (cur) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.weight(1f),
            )
            // When the date is empty, the title takes the full width.
            if (step.date.isNotEmpty()) Text(step.date, color = muted, fontSize = 12.sp)
        }
    }
}
