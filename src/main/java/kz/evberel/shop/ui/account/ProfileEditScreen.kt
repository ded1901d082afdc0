/*
 * Shows the current customer's name, phone and email as editable fields and saves them. The values
 * come from the ShopVm customer flow. Save sends them to the repository's saveProfile in a
 * coroutine. On Ok, the customer returned by the server replaces the one in ShopVm, and onSaved
 * runs. On Err, a general message appears, and the fields map marks single inputs by the server's
 * field names.
 */
package kz.evberel.shop.ui.account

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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.ui.common.BigButton
import kz.evberel.shop.ui.common.LabeledField
import kz.evberel.shop.ui.common.PhoneField
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.common.phoneValue
import kz.evberel.shop.ui.theme.Muted
import kz.evberel.shop.ui.theme.Ink
import kz.evberel.shop.ui.theme.Ok
import kz.evberel.shop.ui.theme.Warn
import kz.evberel.shop.vm.ShopVm

/** Редактирование данных покупателя. */
@Composable
fun ProfileEditScreen(shop: ShopVm, onSaved: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // While the customer is null, the composable returns early and draws nothing.
    val c = shop.customer.collectAsStateWithLifecycle().value ?: return

    // The field states are keyed on c.id, so edits survive recomposition but are reset when a
    // different customer loads. trim removes the joining space when one part is empty: "Aigerim"
    // plus "" gives "Aigerim".
    var name by remember(c.id) { mutableStateOf("${c.firstname} ${c.lastname}".trim()) }
    var phone by remember(c.id) { mutableStateOf(phoneValue(c.phone)) }
    var email by remember(c.id) { mutableStateOf(c.email) }
    // The message and busy states are not keyed on the customer, so they remain when the customer
    // changes.
    var error by remember { mutableStateOf("") }
    var done by remember { mutableStateOf("") }
    // The keys are server field names such as "firstname" or "telephone". Each value is the
    // message shown under the matching input.
    var fields by remember { mutableStateOf(mapOf<String, String>()) }
    var busy by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(chromePadding(16.dp))) {
        Text("Мои данные", color = Ink, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 20.dp))

        LabeledField("Имя и фамилия", name, { name = it }, Modifier.padding(bottom = 4.dp),
            error = "firstname" in fields || "lastname" in fields)
        // The single name input stands for two server fields. When both have errors, only the
        // firstname message is shown.
        FieldError(fields["firstname"] ?: fields["lastname"])

        PhoneField("Телефон", phone, { phone = it },
            Modifier.padding(top = 8.dp, bottom = 4.dp), "+7 (___) ___-__-__",
            error = "telephone" in fields)
        FieldError(fields["telephone"])
        Text("По этому номеру вы входите в магазин.", color = Muted, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp, bottom = 8.dp))

        LabeledField("Почта (необязательно)", email, { email = it }, Modifier.padding(top = 8.dp, bottom = 4.dp),
            placeholder = "нужна, чтобы вернуть забытый пароль", error = "email" in fields,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        FieldError(fields["email"])

        if (error.isNotEmpty()) Text(error, color = Warn, fontSize = 12.sp, lineHeight = 16.sp,
            modifier = Modifier.padding(top = 10.dp))
        if (done.isNotEmpty()) Text(done, color = Ok, fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp))

        // The button is enabled only when no request is running, the name is not blank and the
        // phone text is longer than five characters.
        BigButton("Сохранить", Modifier.fillMaxWidth().padding(top = 20.dp), enabled = !busy && name.isNotBlank() && phone.text.length > 5) {
            // Old results and field errors are cleared before a new attempt. Setting busy disables
            // the button, which blocks a second submit while this one runs.
            busy = true; error = ""; done = ""; fields = emptyMap()
            scope.launch {
                // The full name goes to saveProfile as one trimmed string, together with the
                // trimmed phone and email.
                when (val r = ctx.repo().saveProfile(name.trim(), phone.text.trim(), email.trim())) {
                    is Answer.Ok -> {
                        // обновляем покупателя данными из ответа сервера
                        r.data.customer?.let { shop.setCustomer(it) }
                        // done is set before onSaved, which may take the user away from this
                        // screen.
                        done = "Сохранено"
                        onSaved()
                    }
                    is Answer.Err -> { error = r.message; fields = r.fields }
                    else -> {}
                }
                // busy is reset after every outcome, including answers that are neither Ok nor
                // Err, so the button enables again.
                busy = false
            }
        }
    }
}

/**
 * Draws nothing for a null or empty message, so inputs without errors add no space.
 */
@Composable fun FieldError(msg: String?) { if (!msg.isNullOrEmpty()) Text(msg, color = Warn, fontSize = 11.sp, lineHeight = 14.sp) }
