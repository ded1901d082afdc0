/*
 * Loads one product page through the repo into a StateFlow and starts the quantity at the
 * product's minimum, but no lower than 1. Later quantity changes are clamped to the product's
 * limits.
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
import kz.evberel.shop.net.ProductPage

class ProductVm(app: Application) : AndroidViewModel(app) {
    private val repo = (app as EvberelApp).repo

    data class State(
        val page: ProductPage? = null,
        val loading: Boolean = true,
        val error: String = "",
        val quantity: Int = 1,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    /**
     * Last requested product id, so retry reloads it; it is 0 before any open.
     */
    private var id = 0

    fun open(productId: Int) {
        id = productId
        viewModelScope.launch {
            // A fresh State drops the previous product, error and quantity.
            _state.value = State(loading = true)
            _state.value = when (val answer = repo.product(productId)) {
                is Answer.Ok -> State(page = answer.data, loading = false,
                    quantity = answer.data.product.minimum.coerceAtLeast(1))
                is Answer.Err -> State(error = answer.message, loading = false)
            }
        }
    }

    fun retry() = open(id)

    fun setQuantity(value: Int) {
        val product = _state.value.page?.product ?: return
        // A max of 0 means 99. With minimum 0 and max 0, a value of 150 becomes 99 and a value of
        // 0 becomes 1.
        val cap = if (product.max > 0) product.max else 99
        _state.value = _state.value.copy(quantity = value.coerceIn(product.minimum.coerceAtLeast(1), cap))
    }
}
