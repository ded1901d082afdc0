package kz.evberel.shop.ui.account

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.evberel.shop.data.Pin
import kz.evberel.shop.ui.common.Biometry
import kz.evberel.shop.ui.common.askBiometry
import kz.evberel.shop.vm.ShopVm

/**
 * Экран пин-кода. При [creating] пин-код придумывают и повторяют, иначе по нему входят.
 *
 * Цифры хранятся локально и сбрасываются после несовпадения или ошибки. [onStale] — пин-код
 * устарел; если он не задан, вызывается [onForgot].
 *
 * Кнопка отпечатка показывается только при входе и только если включён вход по отпечатку
 * ([ShopVm.lockOn]). Отпечаток разблокирует напрямую, без пин-кода. При создании пин-кода
 * биометрии нет.
 */
@Composable
fun PinGate(
    shop: ShopVm,
    creating: Boolean,
    onClose: (() -> Unit)? = null,
    onForgot: (() -> Unit)? = null,
    onStale: (() -> Unit)? = null,
    newTitle: String = "Придумайте пин-код",
    onDone: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var first by remember { mutableStateOf("") }
    var err by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    val lockOn by shop.lockOn.collectAsState()

    LaunchedEffect(code) {
        // Runs on every change of code but acts only once four digits are in. busy blocks a second
        // run while a request is pending.
        if (code.length < Pin.LENGTH || busy) return@LaunchedEffect
        busy = true
        if (creating) {
            if (first.isEmpty()) {
                // The first entry is kept and the field cleared for the repeat. No request is
                // made, so busy is released at once.
                first = code; code = ""; err = ""; busy = false
            } else if (first == code) {
                // A rejected pin clears both entries, so creation restarts from the first step.
                shop.createPin(code) { e -> err = e; if (e.isEmpty()) onDone() else { first = ""; code = "" } ; busy = false }
            } else { err = "Пин-коды не совпали. Начнём заново."; first = ""; code = ""; busy = false }
        } else {
            // The first callback handles a stale pin and falls back to onForgot when onStale is
            // null.
            shop.unlockWithPin(code, {
                busy = false
                Toast.makeText(ctx, "Пин-код устарел. Войдите по паролю — и придумайте новый.", Toast.LENGTH_LONG).show()
                (onStale ?: onForgot)?.invoke()
            }) { e ->
                err = e; if (e.isEmpty()) onDone() else code = ""; busy = false
            }
        }
    }

    val title = when {
        creating && first.isEmpty() -> newTitle
        creating -> "Повторите пин-код"
        else -> "Введите пин-код"
    }
    val subtitle = when {
        creating && first.isEmpty() -> "Четыре цифры. По ним вы будете входить дальше, вместо пароля."
        creating -> "Ещё раз, чтобы не осталось опечатки."
        else -> "Четыре цифры, которые вы придумали для входа."
    }

    val onFinger: (() -> Unit)? = if (!creating && lockOn) {
        {
            val activity = ctx as? FragmentActivity
            // With a context that is not a FragmentActivity, the button does nothing.
            if (activity != null) scope.launch {
                // Шифр для расшифровки подтверждается тем же отпечатком, что и вход.
                val cipher = shop.lock.forUnlock()
                if (cipher == null) {
                    // Набор отпечатков изменился: ключ больше недоступен, вход по отпечатку выключаем.
                    err = "Вход по отпечатку сброшен: в телефоне изменился набор отпечатков."
                    shop.disableLock()
                    return@launch
                }
                when (val r = askBiometry(activity, "Кабинет", "Подтвердите, что это вы", cipher)) {
                    is Biometry.Ok -> {
                        val c = r.cipher
                        // Ok without a cipher cannot unlock, so it is shown as an error.
                        if (c == null) err = "Не удалось прочитать подтверждение."
                        else shop.unlock(c) { e -> err = e; if (e.isEmpty()) onDone() }
                    }
                    is Biometry.Cancelled -> err = ""
                    is Biometry.Failed -> err = r.message
                }
            }
        }
    } else null

    // Digits are added only below four and never while busy is set. The forgot link is hidden while
    // creating.
    PinScreen(title, subtitle, code, err, busy, { if (code.length < Pin.LENGTH && !busy) { code += it; err = "" } }, { if (code.isNotEmpty()) code = code.dropLast(1) }, onClose, if (creating) null else onForgot, onFinger)
}
