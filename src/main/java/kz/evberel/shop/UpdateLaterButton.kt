/*
 * «Позже» button that runs UpdateLaterAction; the busy guard lives in the enabled flag rather than
 * in the action, unlike UpdateLaterIfIdleAction.
 */
package kz.evberel.shop

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kz.evberel.shop.vm.ShopVm

/** Пока идёт работа, кнопка недоступна. */
@Composable
fun UpdateLaterButton(busyState: State<Boolean>, shop: ShopVm) {
    val busy = busyState.value
    TextButton(onClick = UpdateLaterAction(shop), enabled = !busy) { Text("Позже") }
}
