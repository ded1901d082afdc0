package kz.evberel.shop.ui.account

import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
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
import kz.evberel.shop.ui.common.PhoneField
import kz.evberel.shop.ui.common.Segments
import kz.evberel.shop.ui.common.phoneStart
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.ShopVm

/** Имя телефона, под которым сервер держит его вход. */
fun authDevice(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

/**
 * Вход и регистрация: по номеру и паролю или по одноразовому коду из WhatsApp. После входа
 * покупатель попадает в [ShopVm.setCustomer], а [onDone] ведёт к созданию пин-кода.
 */
@Composable
fun AuthScreen(shop: ShopVm, onClose: () -> Unit, onDone: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The states authSubmit fills are kept whole, as it takes them.
    val register = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf(phoneStart()) }
    val code = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val fields = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var byCode by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf("") }
    // The code field shows once the server says the code went out.
    var sent by remember { mutableStateOf(false) }
    val reset = { sent = false; error.value = ""; fields.value = emptyMap() }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .statusBarsPadding().navigationBarsPadding().padding(horizontal = 24.dp),
    ) {
        Icon(Icons.Outlined.Close, "Закрыть", Modifier.padding(top = 4.dp).size(24.dp).clickable { onClose() }, tint = ink)
        Text(if (register.value) "Регистрация" else "Вход", color = ink, fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 16.dp, bottom = 16.dp))
        Segments(listOf("password" to "По паролю", "code" to "По коду"), if (byCode) "code" else "password") {
            byCode = it == "code"; reset()
        }

        if (register.value) {
            LabeledField("Имя", name.value, { name.value = it }, Modifier.padding(top = 16.dp, bottom = 4.dp),
                error = "firstname" in fields.value)
            FieldError(fields.value["firstname"])
        }
        // A new number needs a new code.
        PhoneField("Телефон", phone.value, { phone.value = it; sent = false },
            Modifier.padding(top = 8.dp, bottom = 4.dp), "+7 (___) ___-__-__", error = "telephone" in fields.value)
        FieldError(fields.value["telephone"])
        if (!byCode) {
            LabeledField("Пароль", password, { password = it }, Modifier.padding(top = 8.dp, bottom = 4.dp), secret = true,
                error = "password" in fields.value, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
            FieldError(fields.value["password"])
            if (register.value) Text("Не короче шести символов.", color = muted, fontSize = 11.sp)
        } else if (sent) {
            LabeledField("Код из WhatsApp", code.value, { code.value = it }, Modifier.padding(top = 8.dp, bottom = 4.dp),
                error = "code" in fields.value, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
            FieldError(fields.value["code"])
        }

        if (error.value.isNotEmpty()) {
            Text(error.value, color = warn, fontSize = 12.sp, lineHeight = 16.sp, modifier = Modifier.padding(top = 10.dp))
        }

        val label = when {
            byCode && !sent -> "Получить код"
            register.value -> "Зарегистрироваться"
            else -> "Войти"
        }
        BigButton(label, Modifier.fillMaxWidth().padding(top = 20.dp), enabled = !busy.value) {
            busy.value = true; error.value = ""; fields.value = emptyMap()
            val number = phone.value.text.trim()
            scope.launch {
                if (sent) authSubmit(ctx, null, shop, onDone, register, name, phone, code, busy, error, fields)
                else if (byCode) {
                    val answer = if (register.value) ctx.repo().waSignup(number) else ctx.repo().waSend(number)
                    busy.value = false
                    when (answer) {
                        // Not sent: the number is new (sign up instead) or already known (sign in instead).
                        is Answer.Ok -> if (answer.data.sent) sent = true else {
                            register.value = answer.data.register
                            error.value = if (answer.data.register) "Этот номер у нас не зарегистрирован. Зарегистрируйтесь — код придёт туда же."
                                else "Этот номер уже зарегистрирован. Войдите по коду."
                        }
                        is Answer.Err -> { error.value = answer.message; fields.value = answer.fields }
                    }
                } else {
                    val answer = if (register.value) ctx.repo().register(name.value.trim(), number, password, authDevice())
                        else ctx.repo().login(number, password, authDevice())
                    busy.value = false
                    when (answer) {
                        is Answer.Ok -> { shop.setCustomer(answer.data.customer); shop.cartStore.refresh(); onDone() }
                        is Answer.Err -> { error.value = answer.message; fields.value = answer.fields }
                    }
                }
            }
        }

        Text(
            if (register.value) "Уже есть аккаунт? Войти" else "Нет аккаунта? Зарегистрироваться",
            color = muted, fontSize = 13.sp,
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(vertical = 16.dp)
                .clickable { register.value = !register.value; reset() },
        )
    }
}
