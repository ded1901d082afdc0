package kz.evberel.shop.ui.account

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import kz.evberel.shop.ui.theme.accent
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.inkSoft
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.ok
import kz.evberel.shop.ui.theme.surfaceHi
import kz.evberel.shop.ui.theme.textFaint
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.RepairsVm

/** «Мои ремонты»: цветной статус + пошаговое отслеживание. Если есть открытые
 *  ремонты — над списком заголовок. */
@Composable
fun RepairsScreen(vm: RepairsVm, base: String = "", onSeen: () -> Unit = {}) {
    val st by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // An empty string means no photo is open. The dialog is drawn after the `when`, so it is only
    // reachable when the list branch is showing.
    var photoZoom by remember { mutableStateOf("") }

    // Runs once when the screen enters composition. The retry button calls the same `load()`.
    LaunchedEffect(Unit) { vm.load() }
    // ремонты загружены без ошибки — сообщить, что они просмотрены
    LaunchedEffect(st.loading, st.error) { if (!st.loading && st.error.isEmpty()) onSeen() }

    when {
        // A refresh that still has repairs from an earlier load keeps the list on screen; the
        // spinner replaces it only while nothing has loaded yet.
        st.loading && st.repairs.isEmpty() -> {
            Loading()
            return
        }
        // This branch comes after the loading check, so an error replaces even an already-loaded
        // list.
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
            // The header is a separate first item, added only when `open` is above zero.
            if (st.open > 0) item { OpenRepairsHeader(st) }
            // Repair codes are the item keys, so they must be unique within the list; a duplicate
            // key makes LazyColumn throw.
            items(st.repairs, key = { it.code }) { r ->
                Card(
                    Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(surfaceHi),
                    border = BorderStroke(1.dp, tone(r).copy(alpha = 0.55f)),
                    shape = RoundedCornerShape(14.dp),
                ) {
                    Column(Modifier.padding(12.dp)) {
                        // цветной заголовок: код · цена · статус (плотнее, если оплачено)
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = tone(r).copy(alpha = if (r.paid) 0.22f else 0.14f),
                        ) {
                            Column(Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        r.code + "  ·  " + r.price, color = tone(r),
                                        fontSize = 13.sp, fontWeight = FontWeight.Bold,
                                        modifier = Modifier.weight(1f), maxLines = 1,
                                    )
                                    // Once a repair is paid, the dot and the status label turn
                                    // `ok` whatever the status tone is; the code text keeps the
                                    // tone.
                                    Box(
                                        Modifier.size(6.dp).clip(CircleShape)
                                            .background(if (r.paid) ok else tone(r)),
                                    )
                                    Spacer(Modifier.width(5.dp))
                                    Text(
                                        r.statusLabel,
                                        color = if (r.paid) ok else tone(r),
                                        fontSize = 10.sp, fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }
                        // The same `diagText` is shown again in the amber block below. If it is
                        // null or empty, both places are skipped.
                        r.diagText?.takeIf { it.isNotEmpty() }?.let {
                            Spacer(Modifier.height(4.dp))
                            Text(it, color = inkSoft, fontSize = 11.sp, lineHeight = 14.sp)
                        }
                        r.stateNote?.takeIf { it.isNotEmpty() }?.let {
                            Spacer(Modifier.height(2.dp))
                            Text(it, color = tone(r), fontSize = 10.sp, lineHeight = 13.sp)
                        }
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "ОБОРУДОВАНИЕ", color = textFaint, fontSize = 9.sp, fontWeight = FontWeight.Bold,
                        )
                        Text(
                            "${r.deviceName} · ${r.issue}", color = ink, fontSize = 11.sp, maxLines = 1,
                        )
                        Text(
                            "Заявка № ${r.code} от ${r.date}", color = muted, fontSize = 10.sp,
                        )
                        if (r.photos.isNotEmpty()) {
                            Spacer(Modifier.height(4.dp))
                            Row(
                                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                r.photos.forEach { u ->
                                    val photo = abs(u, base)
                                    AsyncImage(
                                        model = photo,
                                        contentDescription = "Фото",
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier.size(54.dp).clip(RoundedCornerShape(6.dp))
                                            .background(bg)
                                            .clickable { photoZoom = photo },
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        // Only the last step gets `last = true`, which drops the connector line
                        // below its node.
                        r.steps.forEachIndexed { i, s ->
                            StepRow(s, tone(r), last = i == r.steps.lastIndex)
                        }
                        r.diagText?.takeIf { it.isNotEmpty() }?.let {
                            Spacer(Modifier.height(8.dp))
                            Box(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                                    .background(amber.copy(alpha = 0.10f)).padding(10.dp),
                            ) {
                                Column {
                                    Text(
                                        "Вывод диагностики", color = amber,
                                        fontSize = 11.sp, fontWeight = FontWeight.Bold,
                                    )
                                    Text(it, color = ink, fontSize = 11.sp, lineHeight = 15.sp)
                                }
                            }
                        }
                        // The button shows only when `canAskStart` is set. Tapping it calls
                        // `vm.askStart(r)`; this screen does not hide it afterwards.
                        if (r.canAskStart) {
                            Spacer(Modifier.height(8.dp))
                            OutlinedButton(
                                onClick = { vm.askStart(r) },
                                shape = RoundedCornerShape(10.dp),
                                border = BorderStroke(1.dp, warn),
                                modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp),
                            ) {
                                Text(
                                    "Да, выезжайте", color = warn, fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                        r.serviceInfo?.let { svc ->
                            val isNear = svc.kind == "shop" || svc.distanceKm in 0.0..8.0
                            // Any source other than "live" or "freezed" falls back to a text
                            // chosen by `kind`.
                            val srcText = when (svc.source) {
                                "live" -> "мастер в сети"
                                "freezed" -> "статус записан"
                                else -> if (svc.kind == "shop") "наш сервис · красный маршрут" else "считано по карте"
                            }
                            Spacer(Modifier.height(8.dp))
                            Row(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                                    .background(accent.copy(alpha = 0.08f))
                                    .padding(horizontal = 10.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        "ГДЕ ВАШ ТЕЛЕФОН СЕЙЧАС", color = textFaint, fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold, letterSpacing = 0.6.sp,
                                    )
                                    // A negative distance hides the kilometre part. Zero still
                                    // shows, for example "≈ 0.0 км", and 3.5 shows "≈ 3.5 км".
                                    Text(
                                        if (svc.kind == "shop") "в нашем сервисе, ${svc.where}"
                                        else if (svc.distanceKm >= 0) "у: ${svc.where} · ≈ ${svc.distanceKm} км" else "у: ${svc.where}",
                                        color = ink, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                                        maxLines = 2,
                                    )
                                    Text(srcText, color = textFaint, fontSize = 9.sp)
                                }
                                Text(
                                    if (isNear) "🗺" else "📍", fontSize = 24.sp,
                                    modifier = Modifier.clickable {
                                        // A shop gets a fixed map point. Any other location gets a
                                        // driving route (`rtt=auto`) from a fixed start to
                                        // `centerLat`,`centerLng`.
                                        val u = if (svc.kind == "shop")
                                            "https://yandex.ru/maps/?pt=76.000000,43.000000&z=14&l=map"
                                        else
                                            "https://yandex.ru/maps/?rtext=43.0000,76.0000~${svc.centerLat},${svc.centerLng}&rtt=auto"
                                        // ACTION_VIEW hands the link to whatever app on the device
                                        // handles it.
                                        context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(u)))
                                    }.padding(horizontal = 8.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    if (photoZoom.isNotEmpty()) PhotoDialog(photoZoom) { photoZoom = "" }
}

/** Фото на весь экран; тап в любом месте — закрыть. */
@Composable
private fun PhotoDialog(url: String, onClose: () -> Unit) {
    // Turning off the platform default width lets the black backdrop fill the whole screen instead
    // of a narrow dialog window.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // The click handler covers the whole box, image included, so any tap closes the dialog, as
        // does back.
        Box(
            Modifier.fillMaxSize().background(androidx.compose.ui.graphics.Color.Black)
                .clickable { onClose() },
            contentAlignment = Alignment.Center,
        ) {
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

fun tone(r: Repair): Color = when (r.status) {
    "return_supplier", "not_repairable", "refused" -> warn
    "given" -> muted
    "to_shop" -> ok
    "approval" -> amber
    else -> inkSoft
}

/** Пошаговое отслеживание: done ✓ (зелёный), current ● (цветной ring),
 *  todo ○ (серый), с линией-стержнем и датой справа. */
@Composable
private fun StepRow(s: RepairStep, tone: Color, last: Boolean) {
    val done = s.state == "done"
    val cur = s.state == "current"
    val col = if (done) ok else if (cur) tone else line
    // IntrinsicSize.Min makes the row as tall as its text, which gives the connector's
    // `weight(1f)` a height to stretch into.
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
        // узел + стержень
        Column(Modifier.width(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The current step is an outlined ring: `bg` fill with a 3dp border in the colour.
            // Other steps are solid discs with no border.
            Box(
                Modifier.padding(top = 2.dp).size(14.dp).clip(CircleShape)
                    .background(if (cur) bg else col)
                    .border(if (cur) 3.dp else 0.dp, col, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                if (done) androidx.compose.material3.Icon(
                    Icons.Filled.Check, null, Modifier.size(10.dp), tint = bg,
                )
            }
            // The segment below a done step is a faded `ok`, so the finished part of the track
            // reads as one green line.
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
                s.title, color = if (s.state == "todo") muted else ink, fontSize = 13.sp,
                fontWeight = if (cur) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.weight(1f),
            )
            // Steps without a date give the whole width to the title.
            if (s.date.isNotEmpty()) Text(s.date, color = muted, fontSize = 12.sp)
        }
    }
}
