/*
 * Keeps the order list, one opened order and cancel progress in one StateFlow for the screen.
 * Pages come from the repo, with later pages appended to earlier ones. The loading and error
 * fields are shared by list and detail requests. A successful cancel patches the opened order,
 * reloads page 1 and reports through the callback.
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
import kz.evberel.shop.net.OrderInfo
import kz.evberel.shop.net.OrderRow
import kz.evberel.shop.net.Paging

/**
 * Reads repo from the Application, so this view model only works when the app class is EvberelApp.
 */
class OrdersVm(app: Application) : AndroidViewModel(app) {
    private val repo = (app as EvberelApp).repo

    data class State(
        val orders: List<OrderRow> = emptyList(),
        val paging: Paging = Paging(),
        val order: OrderInfo? = null,
        val loading: Boolean = true,
        val error: String = "",
        val cancelling: Boolean = false,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    fun load(page: Int = 1) {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = "")
            when (val answer = repo.orders(page)) {
                is Answer.Ok -> {
                    // Page 1 replaces the list, so a reload drops rows from later pages; page 2
                    // after page 1 joins both.
                    val merged = if (page > 1) _state.value.orders + answer.data.orders else answer.data.orders
                    _state.value = _state.value.copy(orders = merged, paging = answer.data.paging, loading = false)
                }
                is Answer.Err -> _state.value = _state.value.copy(loading = false, error = answer.message)
            }
        }
    }

    fun more() {
        val s = _state.value
        // With paging at page 2 of 3 this loads page 3; at page 3 of 3, or while a request holds
        // loading, it does nothing.
        if (!s.loading && s.paging.page < s.paging.pages) load(s.paging.page + 1)
    }

    fun open(orderId: Int) {
        viewModelScope.launch {
            // Clearing order first keeps the previous order from showing while the new one loads.
            _state.value = _state.value.copy(order = null, loading = true, error = "")
            when (val answer = repo.order(orderId)) {
                is Answer.Ok -> _state.value = _state.value.copy(order = answer.data, loading = false)
                is Answer.Err -> _state.value = _state.value.copy(loading = false, error = answer.message)
            }
        }
    }

    fun cancel(orderId: Int, done: (String) -> Unit) {
        // Ignores a second tap while a cancellation is still in flight.
        if (_state.value.cancelling) return
        viewModelScope.launch {
            _state.value = _state.value.copy(cancelling = true)
            when (val answer = repo.cancelOrder(orderId)) {
                is Answer.Ok -> {
                    _state.value = _state.value.copy(
                        order = _state.value.order?.copy(status = answer.data.status, canCancel = answer.data.canCancel),
                        cancelling = false,
                    )
                    // Reloads from page 1 so the list shows the new status, which also resets
                    // paging.
                    load()
                    // An empty message tells the caller the cancellation succeeded.
                    done("")
                }
                is Answer.Err -> {
                    _state.value = _state.value.copy(cancelling = false)
                    // Если отменять уже поздно — перечитаем карточку заказа.
                    if (answer.code == "cancel_late") open(orderId)
                    done(answer.message)
                }
            }
        }
    }
}
