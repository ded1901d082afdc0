/*
 * Lets a phone user scan a sign-in QR code with the camera, fetch details of the pending sign-in
 * from the server, and approve it. Control runs from the camera button through a permission check
 * to the scanner, whose result feeds look(). look() stores the server's QrRequest in asking, which
 * opens the confirmation dialog, and that dialog's confirm button calls qrApprove and sets done.
 * The flags busy, error, asking and done are shared Compose state, and changing any of them
 * recomposes the list and dialogs. Approval can only follow a successful lookup, because the token
 * comes from the looked-up request.
 */
package kz.evberel.shop.ui.account

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.launch
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.QrRequest
import kz.evberel.shop.ui.common.BigButton
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn

/**
 * Экран для телефона: здесь сканируют QR, который показал браузер на другом
 * устройстве после «Войти по коду».
 *
 * Дальше два разных действия:
 *
 *  1. Посмотреть. Камера читает код, мы просим сервер «что за вход», и
 *     показываем на подтверждении: браузер, откуда, когда.
 *  2. Подтвердить. Кнопка, которая даёт браузеру вход в аккаунт.
 */
@Composable
fun QrLoginScreen(onDone: () -> Unit) {
    val ctx = LocalContext.current
    // The scope is tied to this composable, so lookups and approvals still running are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // True while a server call is in flight. It disables the camera button, and look() returns
    // early while it is set.
    var busy by remember { mutableStateOf(false) }
    // An empty string means no message. look() clears it before each lookup, while the permission
    // callback and both server calls write to it.
    var error by remember { mutableStateOf("") }
    // Что показать на подтверждении. null = диалога нет.
    var asking by remember { mutableStateOf<QrRequest?>(null) }
    // Вход подтверждён — показываем диалог, по закрытию зовём onDone
    var done by remember { mutableStateOf(false) }

    /** Просим показать, а не входить. */
    fun look(text: String) {
        // A scan that arrives while a request is pending is dropped, not queued.
        if (busy) return
        busy = true
        error = ""
        scope.launch {
            when (val r = ctx.repo().qrInfo(text)) {
                is Answer.Ok -> asking = r.data
                is Answer.Err -> error = r.message
            }
            // Reset after the when, so the button comes back after both Ok and Err.
            busy = false
        }
    }

    // Only a non-empty scanned text reaches look(). A null or empty result leaves the screen
    // unchanged.
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result: ScanIntentResult ->
        // Назад — camera: null, это не ошибка
        result.contents?.takeIf { it.isNotEmpty() }?.let(::look)
    }
    // Built once and reused by both launch paths: the direct one and the one that runs after
    // permission is granted.
    val options = remember {
        ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            .setPrompt("Наведите камеру на код с экрана")
            .setBeepEnabled(false)
            .setOrientationLocked(true)
    }

    // Без камеры объясняем, как войти иначе.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) scanner.launch(options)
        else error = "Без доступа к камере войти по коду нельзя: читать его нечем. " +
            "Разрешение можно дать в настройках телефона, а на сайте всегда остаётся " +
            "вход по номеру и паролю."
    }

    // The list always holds the site panel, two explanations and the button. The error card is
    // added as a fifth item only while error is non-empty.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = chromePadding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(content = qrLoginSitePanel)
        item {
            Text(
                "Код показывают на другом устройстве, где вы нажали «Войти по коду». Здесь его нужно просто прочитать.",
                color = muted, fontSize = 13.sp,
            )
        }
        item {
            Text(
                "Сайт уже видел этот код. Вопрос один: это ваш экран? " +
                    "Привязка к телефону и возраст кода здесь ничего не значат. " +
                    "Часы, проведённые за QR из интернета, привязку не оставляют.",
                color = ink, fontSize = 12.sp, lineHeight = 16.sp,
            )
        }
        // The label and the enabled state both follow busy, so the button stays inert during a
        // lookup and during an approval.
        item {
            BigButton(
                when {
                    busy -> "Проверяем…"
                    else -> "Открыть камеру"
                },
                Modifier.fillMaxWidth(),
                enabled = !busy,
            ) {
                // Проверку разрешения камеры делаем тут и не вызываем
                // scanner.launch, если его ещё не дали.
                val granted = ContextCompat.checkSelfPermission(
                    ctx, Manifest.permission.CAMERA,
                ) == PackageManager.PERMISSION_GRANTED
                // With permission already granted, the scanner opens directly. Otherwise the
                // permission request runs first: on success its callback opens the scanner, and on
                // refusal it writes the explanation to error.
                if (granted) scanner.launch(options)
                else ask.launch(Manifest.permission.CAMERA)
            }
        }
        // The error is shown inline in the list rather than in a dialog, so it stays visible until
        // look() clears it.
        if (error.isNotEmpty()) {
            item {
                Text(
                    error, color = warn, fontSize = 13.sp, lineHeight = 18.sp,
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                        .background(bgAlt).padding(12.dp),
                )
            }
        }
    }

    // The confirmation dialog exists only while asking is non-null. Dismissing, cancelling and
    // confirming all set it back to null.
    asking?.let { req ->
        AlertDialog(
            onDismissRequest = { asking = null },
            title = { Text("Вход в аккаунт", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // Browser, ip and date are shown exactly as the server returned them, with no
                    // formatting here.
                    Line("Браузер", req.browser)
                    Line("Откуда", req.ip)
                    Line("Когда", req.date)
                    Text(
                        "Подтверждайте, только если этот код показал ваш экран прямо сейчас. " +
                            "Чужой код откроет ваш кабинет чужому человеку.",
                        Modifier.padding(top = 10.dp),
                        color = warn, fontSize = 12.sp, lineHeight = 16.sp,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val token = req.token
                    asking = null
                    busy = true
                    scope.launch {
                        // The token was read from req before asking was cleared, so the approval
                        // uses the same code the dialog displayed.
                        when (val r = ctx.repo().qrApprove(token)) {
                            is Answer.Ok -> done = true
                            is Answer.Err -> error = r.message
                        }
                        // Cleared on both outcomes. On error the message appears in the list card,
                        // and because asking stays null the user must scan again to retry.
                        busy = false
                    }
                }) { Text("Да, это я") }
            },
            dismissButton = {
                TextButton(onClick = { asking = null }) { Text("Отмена") }
            },
        )
    }

    // Shown after a successful approval. Both the button and outside dismissal reset done before
    // calling onDone, so the dialog does not reappear if the screen stays composed.
    if (done) {
        AlertDialog(
            onDismissRequest = { done = false; onDone() },
            title = { Text("Готово", fontWeight = FontWeight.Bold) },
            text = { Text("Браузер вошёл в ваш аккаунт. Экран на другом устройстве обновится сам.") },
            confirmButton = {
                TextButton(onClick = { done = false; onDone() }) { Text("Хорошо") }
            },
        )
    }
}

@Composable
private fun Line(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The weighted label takes the remaining width, which pushes the value to the right edge
        // at its own natural width.
        Text(label, color = muted, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
