/*
 * Keeps a customer's repair tickets in a single State flow and sends the customer's reply on a
 * ticket. load replaces the list and open count from repo.repairs or stores the error message.
 * answer marks the ticket as in progress, sends the reply, reports a message through done and then
 * reloads the list.
 */
package kz.evberel.shop.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kz.evberel.shop.EvberelApp
import kz.evberel.shop.data.Repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Repair

/**
 * Ремонты покупателя: список заявок и ответ мастеру (ремонтировать или нет).
 */
class RepairsVm(app: Application) : AndroidViewModel(app) {

    /**
     * The cast throws unless the running application object is a EvberelApp.
     */
    private val repo: Repo = (app as EvberelApp).repo

    /**
     * answering holds the id of the ticket being answered and is 0 when none is. loading starts as
     * true, so the screen shows progress before the first load finishes.
     */
    data class State(
        val repairs: List<Repair> = emptyList(), val open: Int = 0,
        val loading: Boolean = true, val error: String = "",
        val answering: Int = 0
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    /**
     * Any answer other than "agreed" gets the decline text on success. The list reloads after both
     * success and error.
     */
    fun answer(
        ticketId: Int,
        answer: String,
        done: (String) -> Unit
    ) {
        viewModelScope.launch {
            _state.value = _state.value.copy(answering = ticketId)
            val res = repo.repairsAnswer(ticketId, answer)
            _state.value = _state.value.copy(answering = 0)
            when (res) {
                is Answer.Ok -> {
                    done(
                        if (answer == "agreed")
                            "Спасибо! Передали мастеру: можно ремонтировать."
                        else
                            "Понятно. Ремонтировать не будем — вещь можно будет забрать."
                    )
                    load()
                }
                is Answer.Err -> {
                    done(res.message)
                    load()
                }
            }
        }
    }

    /**
     * Clears the previous error first. On failure the old repairs list stays in state next to the
     * new message.
     */
    fun load() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = "")
            _state.value = when (val res = repo.repairs()) {
                is Answer.Ok -> _state.value.copy(
                    loading = false, repairs = res.data.repairs, open = res.data.open
                )
                is Answer.Err ->
                    _state.value.copy(loading = false, error = res.message)
            }
        }
    }
}
