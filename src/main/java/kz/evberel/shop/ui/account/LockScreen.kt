/*
 * Shows a lock screen that asks for biometric confirmation as soon as it appears and again each
 * time the button is tapped. Each attempt gets a cipher from shop.lock.forUnlock(), passes it to
 * askBiometry, and hands the confirmed cipher to shop.unlock. Any message from these steps goes
 * into error, which is shown under the text. The working flag stops a second prompt from starting
 * while one is still running.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.launch
import kz.evberel.shop.ui.common.BigButton
import kz.evberel.shop.ui.common.Biometry
import kz.evberel.shop.ui.common.askBiometry
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.ShopVm

/**
 * Экран блокировки кабинета: сразу запрашивает отпечаток и по подтверждению
 * снимает блокировку.
 */
@Composable
fun LockScreen(shop: ShopVm) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // An empty string means no message; the warning Text is drawn only when error is not empty.
    var error by remember { mutableStateOf("") }
    var working by remember { mutableStateOf(false) }

    fun ask() {
        // The biometric prompt needs a FragmentActivity, so if the context is anything else, ask
        // does nothing and shows no error.
        val activity = ctx as? FragmentActivity ?: return
        // This guard stops a second prompt, for example when the button is tapped while the prompt
        // opened at launch is still running. The flag is cleared only at the end of the coroutine
        // or in the null-cipher branch.
        if (working) return
        working = true
        scope.launch {
            // Шифр для снятия блокировки, подтверждаемый биометрией.
            val cipher = shop.lock.forUnlock()
            if (cipher == null) {
                // Шифра нет — вход по отпечатку больше невозможен, блокировку снимаем.
                error = "Вход по отпечатку сброшен: в телефоне изменился набор отпечатков. Войдите паролем."
                // When there is no cipher, the lock is turned off, and working must be cleared
                // here because return@launch skips the reset at the end.
                shop.disableLock()
                working = false
                return@launch
            }
            when (val r = askBiometry(activity, "Кабинет", "Подтвердите, что это вы", cipher)) {
                is Biometry.Ok   -> {
                    // An Ok result can still carry a null cipher, which gets its own message
                    // instead of calling unlock. The lambda passed to unlock writes any string it
                    // receives into error.
                    val ok = r.cipher
                    if (ok == null) error = "Не удалось прочитать подтверждение."
                    else shop.unlock(ok) { error = it }
                }
                is Biometry.Cancelled -> error = ""
                is Biometry.Failed    -> error = r.message
            }
            // This runs after each of the three results, so the button can start a new prompt
            // again.
            working = false
        }
    }

    // With a Unit key, the prompt opens once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { ask() }

    Column(
        Modifier.fillMaxSize().padding(chromePadding(start = 24.dp)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(72.dp).clip(CircleShape).background(bgAlt),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Fingerprint, null, Modifier.size(36.dp), tint = amber)
        }
        Text("Кабинет закрыт", Modifier.padding(top = 16.dp),
            color = ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        Text(
            "Приложите палец, чтобы посмотреть заказы и личные данные.",
            Modifier.padding(top = 6.dp),
            color = muted, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 17.sp,
        )
        if (error.isNotEmpty()) {
            Text(error, Modifier.padding(top = 12.dp),
                color = warn, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 16.sp)
        }
        // This is a manual retry, and taps are ignored while a prompt is running because of the
        // working check in ask.
        BigButton(
            "Приложить палец",
            Modifier.padding(top = 20.dp).width(240.dp),
            onClick = { ask() },
        )
    }
}
