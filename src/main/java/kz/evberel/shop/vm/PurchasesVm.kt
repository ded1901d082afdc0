/*
 * Holds the purchase-history screen state in a StateFlow and sends repair requests through the
 * app's repository. load fetches one page, replacing the list for page 1 and appending for later
 * pages. It sets loading before the call and clears it afterwards. more requests the next page
 * only when nothing is loading and pages remain. A successful repair request reports a ticket
 * message to the callback, then reloads from page 1.
 */
package kz.evberel.shop.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kz.evberel.shop.EvberelApp
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Paging
import kz.evberel.shop.net.Purchase
import kz.evberel.shop.net.ShopPoint

/**
 * PurchasesVm — история покупок и заявка на ремонт.
 */
class PurchasesVm(app: Application) : AndroidViewModel(app) {
    /**
     * Throws ClassCastException if the Application is not EvberelApp.
     */
    private val repo = (app as EvberelApp).repo

    /** История покупок: список + точки + итоги + пагинация. */
    data class State(
        val purchases: List<Purchase> = emptyList(),
        val points: List<ShopPoint> = emptyList(),
        val count: Int = 0,
        val sum: String = "",
        val paging: Paging = Paging(),
        val loading: Boolean = true,
        val error: String = ""
    )

    /**
     * State starts with loading = true, so more does nothing until the first load has finished.
     */
    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    fun load(page: Int = 1) {
        viewModelScope.launch {
            // Clearing error here means an earlier failure message disappears as soon as a retry
            // starts.
            _state.value = _state.value.copy(loading = true, error = "")
            // The new state is copied from _state.value as read after the repository call returns.
            // On success for page 2, 10 items already shown plus 10 received gives 20. On failure,
            // the list and paging are left as they were.
            _state.value = when (val answer = repo.purchases(page)) {
                is Answer.Ok -> _state.value.copy(
                    purchases = if (page > 1) _state.value.purchases + answer.data.purchases else answer.data.purchases,
                    points = answer.data.points,
                    count = answer.data.count,
                    sum = answer.data.sum,
                    paging = answer.data.paging,
                    loading = false
                )
                is Answer.Err -> _state.value.copy(
                    loading = false,
                    error = answer.message
                )
            }
        }
    }

    /**
     * Заявка на ремонт. `done` — успех и текст для пользователя либо ошибка
     * с полями. На успех — перезагрузить историю покупок.
     */
    fun requestRepair(
        saleId: Int,
        line: Int,
        pointId: Int,
        reason: String,
        done: (ok: Boolean, txt: String, fields: Map<String, String>) -> Unit
    ) {
        viewModelScope.launch {
            when (val answer = repo.repairsRequest(saleId, line, pointId, reason)) {
                is Answer.Ok -> {
                    done(
                        true,
                        "Заявка №${answer.data.ticketId} отправлена. Принесите товар в магазин — " +
                            "менеджер найдёт заявку по номеру телефона.",
                        emptyMap()
                    )
                    // Reloads with the default page 1, so the list is replaced, not appended.
                    load()
                }
                is Answer.Err -> done(false, answer.message, answer.fields)
            }
        }
    }

    /** Подгрузка следующей страницы истории. */
    fun more() {
        val value = _state.value
        // With page 2 of 3, this loads page 3. With page 3 of 3, or while a load is running,
        // nothing happens.
        if (!value.loading && value.paging.page < value.paging.pages) load(value.paging.page + 1)
    }
}
