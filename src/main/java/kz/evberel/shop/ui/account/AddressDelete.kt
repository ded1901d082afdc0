/*
 * Deletes one address through the repository; only a successful reply replaces the shared list
 * state with the server's list, and an error leaves the list as it was.
 */
package kz.evberel.shop.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Address
import kz.evberel.shop.net.Answer

/** Удалить адрес и заменить список тем, что вернул сервер. */
internal suspend fun addressDelete(ctx: Context, id: Int, list: MutableState<List<Address>>) {
    when (val r = ctx.repo().deleteAddress(id)) {
        is Answer.Ok -> list.value = r.data.addresses
        is Answer.Err -> Unit
    }
}
