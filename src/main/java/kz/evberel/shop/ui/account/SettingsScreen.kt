/*
 * Renders the account settings screen as three titled cards of rows, reading the city and the
 * fingerprint-lock state from the view model's flows. Every row except the lock switch just calls
 * a navigation callback supplied by the caller. The lock switch runs toggleLock, which prepares a
 * cipher, confirms it with a biometric prompt and passes it to the view model. Group draws each
 * card, Section and SwitchRow draw the rows, and Divider draws the inset lines between them.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.HeadsetMic
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import kz.evberel.shop.ui.common.Biometry
import kz.evberel.shop.ui.common.askBiometry
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.ShopVm

@Composable
fun SettingsScreen(
    shop: ShopVm,
    onPassword: () -> Unit = {},
    onAddresses: () -> Unit = {},
    onCity: () -> Unit = {},
    onSupport: () -> Unit = {},
    onCheckUpdate: () -> Unit = {},
    onQrLogin: () -> Unit = {},
) {
    val meta by shop.meta.collectAsStateWithLifecycle()
    val lockOn by shop.lockOn.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the text shown under the lock switch. Every branch of toggleLock either sets it to an
    // error message or clears it, and an empty string hides it.
    var lockNote by remember { mutableStateOf("") }

    fun toggleLock(on: Boolean) {
        // If the context is not a FragmentActivity, the tap does nothing. The activity is needed
        // because it is passed to askBiometry to host the prompt.
        val activity = context as? FragmentActivity ?: return
        // Turning the lock off asks for no biometric confirmation. The disableLock callback clears
        // any earlier note.
        if (!on) { shop.disableLock { lockNote = "" }; return }
        // When the lock cannot be used, the reason from why() is shown. The switch stays off
        // because its checked value comes from lockOn, not from the tap.
        if (!shop.lock.available()) { lockNote = shop.lock.why(); return }
        scope.launch {
            // runCatching turns any exception from forLock into null, so a failure shows a note
            // instead of crashing the coroutine.
            val newCipher = runCatching { shop.lock.forLock() }.getOrNull()
            if (newCipher == null) { lockNote = "Не удалось подготовить ключ на этом телефоне."; return@launch }
            when (val r = askBiometry(activity, "Вход по отпечатку", "Подтвердите, что это вы", newCipher)) {
                is Biometry.Ok -> {
                    // Only the cipher returned by a successful prompt reaches enableLock, and its
                    // message callback becomes the note. If Ok carries a null cipher, nothing
                    // happens and the old note stays.
                    r.cipher?.let { cipher -> shop.enableLock(cipher) { msg -> lockNote = msg } }
                }
                is Biometry.Cancelled -> lockNote = ""
                is Biometry.Failed -> lockNote = r.message
            }
        }
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = chromePadding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Group("Аккаунт") {
                Section(Icons.Outlined.LocationOn, "Адреса доставки", onClick = onAddresses)
                Divider()
                // When meta is null, the city is an empty string, so Section hides the value text.
                Section(Icons.Outlined.Place, "Город", meta?.city ?: "", onClick = onCity)
            }
        }
        item {
            Group("Безопасность") {
                Section(Icons.Outlined.Lock, "Пароль", onClick = onPassword)
                Divider()
                Section(Icons.Outlined.QrCodeScanner, "Вход на сайте по QR-коду", onClick = onQrLogin)
                Divider()
                // checked is bound to lockOn, so the switch moves only when the view model's flow
                // changes, not on the tap itself.
                SwitchRow(
                    Icons.Outlined.Fingerprint,
                    "Вход по отпечатку",
                    "Заказы и личные данные откроются только вам.",
                    lockNote,
                    lockOn,
                    onCheckedChange = ::toggleLock,
                )
            }
        }
        item {
            Group("Ещё") {
                Section(Icons.Outlined.HeadsetMic, "Поддержка", onClick = onSupport)
                Divider()
                // Arguments are positional here: "проверить" is the value text and onCheckUpdate
                // is the onClick handler.
                Section(
                    Icons.Outlined.Refresh,
                    "Версия 0.11.21",
                    "проверить",
                    onCheckUpdate,
                )
            }
        }
    }
}

/**
 * Shows the uppercased title above a single column of rows. The column is clipped to 12dp rounded
 * corners before its background is drawn, so the background and the rows' click ripples stay
 * inside the corners.
 */
@Composable
internal fun Group(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(title.uppercase(), color = muted, fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp,
            modifier = Modifier.padding(start = 4.dp, bottom = 6.dp))
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(bg)) { content() }
    }
}

@Composable
internal fun Section(icon: ImageVector, name: String, value: String = "", onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row, not just its content, responds to
    // taps.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(22.dp), tint = ink)
        // weight(1f) lets the name fill the free width, pushing the optional value and the chevron
        // to the right edge.
        Text(name, color = ink, fontSize = 13.sp, modifier = Modifier.weight(1f).padding(start = 12.dp))
        if (value.isNotEmpty()) { Text(value, color = muted, fontSize = 13.sp, modifier = Modifier.padding(end = 6.dp)) }
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(20.dp), tint = muted)
    }
}

/**
 * Unlike Section, the row itself is not clickable, so only the Switch toggles. Top alignment keeps
 * the icon and switch level with the title when a note adds extra lines.
 */
@Composable
private fun SwitchRow(icon: ImageVector, title: String, subtitle: String, note: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 15.dp), verticalAlignment = Alignment.Top) {
        Icon(icon, null, Modifier.size(22.dp), tint = ink)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, color = ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = muted, fontSize = 11.sp, lineHeight = 14.sp)
            if (note.isNotEmpty()) { Text(note, color = warn, fontSize = 11.sp, lineHeight = 14.sp, modifier = Modifier.padding(top = 6.dp)) }
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = ink, checkedTrackColor = amber,
                uncheckedThumbColor = muted, uncheckedTrackColor = bgAlt,
            ),
        )
    }
}

/**
 * The 48dp start inset equals the row's 14dp padding plus the 22dp icon plus the 12dp text
 * padding, so the line starts under the row text rather than under the icon.
 */
@Composable
internal fun Divider() { Box(Modifier.fillMaxWidth().padding(start = 48.dp).height(1.dp).background(line)) }
