/*
 * Renders a password-change form that keeps three inputs, a general error, per-field server errors
 * and a busy flag in remembered Compose state. Typing updates the state, which recomputes the
 * mismatch and submit flags on each recomposition. Pressing the button clears the old errors and
 * launches a coroutine that calls the repository's changePassword. Success hands control to
 * onSaved, and failure fills the error text and the field map.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.ui.common.BigButton
import kz.evberel.shop.ui.common.LabeledField
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn

// Смена пароля. Ошибки сервера показываются под конкретным полем; форма клиента только
// не даёт отправить заведомо неверное.
@Composable
fun PasswordScreen(onSaved: () -> Unit) {
    val context = LocalContext.current
    // The scope belongs to this composition, so a pending request is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    var current by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    // Keys are the field names "current", "password" and "confirm", and each maps to a message
    // shown under that field.
    var fields by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var busy by remember { mutableStateOf(false) }

    // A blank confirm field is never flagged, so the field does not turn red before the user
    // starts typing there.
    val mismatch = confirm.isNotEmpty() && confirm != password
    // With current "x", password "abc123" and confirm "abc123", the button is enabled. With
    // password "abc12" (five characters), it stays disabled. While busy is true, the button is
    // also disabled, which blocks a second request.
    val canSubmit = !busy && current.isNotEmpty() && password.length >= 6 && confirm == password

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(chromePadding(16.dp)),
        verticalArrangement = Arrangement.Top,
    ) {
        Text("Пароль", color = ink, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 20.dp))

        LabeledField(
            "Текущий пароль", current, { current = it }, Modifier.padding(bottom = 4.dp), secret = true,
            error = fields.containsKey("current"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )
        FieldError(fields["current"])

        LabeledField(
            "Новый пароль", password, { password = it }, Modifier.padding(top = 8.dp, bottom = 4.dp), secret = true,
            error = fields.containsKey("password"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )
        FieldError(fields["password"])

        LabeledField(
            "Ещё раз", confirm, { confirm = it }, Modifier.padding(top = 8.dp, bottom = 4.dp), secret = true,
            error = mismatch || fields.containsKey("confirm"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )
        // The local mismatch message replaces any server error for confirm, so only one message
        // appears here.
        if (mismatch) Text("Пароли не совпадают", color = warn, fontSize = 11.sp) else FieldError(fields["confirm"])

        Text("Не короче шести символов.", color = muted, fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp))

        if (error.isNotEmpty()) {
            Text(error, color = warn, fontSize = 12.sp, lineHeight = 16.sp, modifier = Modifier.padding(top = 10.dp))
        }

        BigButton(
            label = "Сменить пароль",
            enabled = canSubmit,
            modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
            onClick = {
                busy = true; error = ""; fields = emptyMap()
                scope.launch {
                    when (val res = context.repo().changePassword(current, password, confirm)) {
                        is Answer.Ok -> onSaved()
                        is Answer.Err -> { error = res.message; fields = res.fields }
                    }
                    // This line runs after both outcomes, so after an error the button is enabled
                    // again for another attempt. On success it runs after onSaved returns.
                    busy = false
                }
            }
        )
    }
}
