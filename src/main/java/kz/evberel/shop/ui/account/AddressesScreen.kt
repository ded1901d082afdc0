/*
 * Shows the account's saved addresses and a form for adding, editing or deleting one, all in local
 * Compose state without a dialog. AddressesScreen loads the list once through the repository,
 * shows a loading indicator until that call returns, and then shows either the list or
 * AddressForm. The form never shows at the same time as the list. Tapping the add row or an
 * address sets which address is being edited and opens the form. The form's save and delete
 * callbacks write the new list back and close the form. The actual network work is done by
 * addressFormSave and addressDelete, which are given the state holders they may write to.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
import kotlinx.coroutines.launch
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Address
import kz.evberel.shop.net.Answer
import kz.evberel.shop.ui.common.BigButton
import kz.evberel.shop.ui.common.LabeledField
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.amberPress
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn

// Экран «Сохранённые адреса» (ЛК). Тут — список + маленькая форма добавления/
// правки (без диалога: инлайн-блоки, локальное состояние).
@Composable
fun AddressesScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the addresses shown in the list. It stays empty if the load does not return Answer.Ok,
    // so a failed load looks the same as having no addresses.
    val list = remember { mutableStateOf<List<Address>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // редактируемый адрес: null = создание нового
    val editing = remember { mutableStateOf<Address?>(null) }
    // Chooses between the list and the form, together with editing; both are reset whenever the
    // form closes.
    var formOpen by remember { mutableStateOf(false) }

    // The Unit key runs this once per entry into composition. The load runs in the screen's
    // remembered scope rather than in the effect's own coroutine.
    LaunchedEffect(Unit) {
        fun load() = scope.launch {
            val r = ctx.repo().addresses()
            if (r is Answer.Ok) list.value = r.data.addresses
            // This is cleared on any result, including a failure, so the screen never stays stuck
            // on Loading.
            loading = false
        }
        load()
    }

    // Returning early skips the rest of the layout until the first load has finished.
    if (loading) { Loading(); return }

    if (formOpen) {
        // The form takes the whole screen. A null address means the form creates a new one.
        AddressForm(
            address = editing.value,
            onCancel = { formOpen = false; editing.value = null },
            onSaved = { resp -> list.value = resp; formOpen = false; editing.value = null },
            onDelete = {
                val id = editing.value?.id ?: 0
                scope.launch { addressDelete(ctx, id, list) }
                formOpen = false; editing.value = null
            },
        )
        return
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(chromePadding(top = 16.dp)),
    ) {
        // Clearing editing before opening makes the form start empty in "new address" mode.
        Row(
            Modifier.fillMaxWidth().clickable { editing.value = null; formOpen = true }
                .padding(horizontal = 0.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Add, null, Modifier.size(18.dp), amberPress)
            Text("Добавить новый адрес", Modifier.padding(start = 8.dp), color = amberPress, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
        }
        if (list.value.isNotEmpty()) {
            list.value.forEach { address ->
                Column(Modifier.fillMaxWidth().clickable { editing.value = address; formOpen = true }) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.LocationOn, null, Modifier.size(20.dp), muted)
                        Column(Modifier.weight(1f).padding(start = 10.dp)) {
                            // Empty parts are dropped before joining. For example, city "Алматы"
                            // with an empty address gives "Алматы", both filled give "Алматы, ул.
                            // Абая 1", and both empty give an empty line.
                            Text(listOf(address.city, address.address).filter { it.isNotEmpty() }.joinToString(", "), color = ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                            if (address.title.isNotEmpty()) Text(address.title, color = muted, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                        }
                        // The badge is shown only for the address flagged default.
                        if (address.default) Text("Основной", Modifier.background(bgAlt, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 4.dp), color = muted, fontSize = 11.sp)
                        Box(Modifier.padding(start = 10.dp).size(30.dp).background(bgAlt, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                            Icon(Icons.Outlined.Edit, "Изменить", Modifier.size(16.dp), muted)
                        }
                    }
                    Box(Modifier.fillMaxWidth().height(1.dp).background(line))
                }
            }
        } else {
            // Shown whenever the list is empty, which includes after a failed load.
            Column(Modifier.fillMaxWidth().padding(top = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Outlined.LocationOn, null, Modifier.size(40.dp), muted)
                Text("Сохранённых адресов пока нет", Modifier.padding(top = 12.dp), color = ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                Text(
                    "Адрес, заведённый здесь, при оформлении заказа останется только выбрать.",
                    Modifier.fillMaxWidth().padding(top = 6.dp), color = muted, fontSize = 12.5.sp,
                    textAlign = TextAlign.Center, lineHeight = 17.sp,
                )
            }
        }
    }
}

// Форма адреса: название (необязательно) / город / адрес одним полем + «сделать основным».
@Composable
private fun AddressForm(address: Address?, onCancel: () -> Unit, onSaved: (List<Address>) -> Unit, onDelete: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // These holders are seeded only on the form's first composition. Because the form leaves
    // composition when it closes, each opening starts fresh from the address passed in.
    val title = remember { mutableStateOf(address?.title ?: "") }
    val city = remember { mutableStateOf(address?.city ?: "") }
    // Inside this function, line is this text state and not the theme colour of the same name
    // imported for the list divider.
    val line = remember { mutableStateOf(address?.address ?: "") }
    val main = remember { mutableStateOf(address?.default ?: false) }
    // An empty string means no error; the message below is drawn only when it is non-empty.
    val error = remember { mutableStateOf("") }
    // While true, the save button is disabled so a second save cannot start. The holder is passed
    // to addressFormSave along with the field states.
    val busy = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(chromePadding(top = 16.dp))) {
        Text(if (address == null) "Новый адрес" else "Адрес", color = ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 12.dp))
        LabeledField("Название", title.value, { title.value = it }, Modifier.padding(bottom = 10.dp), "Дом, Офис")
        LabeledField("Город", city.value, { city.value = it }, Modifier.padding(bottom = 10.dp), "Алматы")
        LabeledField("Улица, дом, квартира", line.value, { line.value = it }, placeholder = "ул. Абая 123, кв. 45")
        Row(Modifier.fillMaxWidth().padding(top = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Сделать основным", Modifier.weight(1f), color = ink, fontSize = 13.sp)
            Switch(
                checked = main.value, onCheckedChange = { main.value = it },
                colors = SwitchDefaults.colors(checkedThumbColor = ink, checkedTrackColor = amber, uncheckedThumbColor = muted, uncheckedTrackColor = bgAlt),
            )
        }
        if (error.value.isNotEmpty()) Text(error.value, Modifier.padding(top = 8.dp), color = warn, fontSize = 12.sp)
        BigButton("Сохранить", Modifier.fillMaxWidth().padding(top = 18.dp), enabled = !busy.value, onClick = {
            if (city.value.isBlank() || line.value.isBlank()) { error.value = "Заполните город и адрес."; return@BigButton }
            busy.value = true; error.value = ""
            scope.launch { addressFormSave(ctx, address, onSaved, title, city, line, main, busy, error) }
        })
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            Box(
                Modifier.weight(1f).height(46.dp).clip(RoundedCornerShape(12.dp)).background(bgAlt).clickable { onCancel() },
                contentAlignment = Alignment.Center,
            ) { Text("Отмена", color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
            // Delete is offered only when editing an existing address. A new address has nothing
            // to delete.
            if (address != null) {
                Box(
                    Modifier.weight(1f).height(46.dp).clip(RoundedCornerShape(12.dp)).background(bgAlt).clickable { onDelete() },
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Outlined.DeleteOutline, "Удалить", Modifier.size(20.dp), warn) }
            }
        }
    }
}
