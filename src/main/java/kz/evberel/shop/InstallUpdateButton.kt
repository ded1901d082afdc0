/*
 * «Установить» button that runs InstallUpdateAction, and is disabled while the busy flag is true.
 */
package kz.evberel.shop

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kz.evberel.shop.vm.ShopVm

/** Пока идёт работа, кнопка недоступна. */
@Composable
fun InstallUpdateButton(busyState: State<Boolean>, shop: ShopVm, context: Context) {
    // Reading .value here subscribes this composable, so enabled tracks every change of the busy
    // flag.
    val busy = busyState.value
    TextButton(onClick = InstallUpdateAction(shop, context), enabled = !busy) {
        Text("Установить")
    }
}
