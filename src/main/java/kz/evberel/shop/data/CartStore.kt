package kz.evberel.shop.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Cart
import kz.evberel.shop.net.Repeat

/**
 * Общий источник правды о корзине: любой изменивший корзину вызов
 * (добавил / поменял / убрал / повторил заказ) обновляет состояние здесь.
 */
class CartStore(private val repo: Repo) {
    private val _cart = MutableStateFlow(Cart())
    /** Текущая корзина. */
    val cart: StateFlow<Cart> = _cart

    /** Перечитать корзину с сервера. */
    suspend fun refresh(): Answer<Cart> = store(repo.cart())

    suspend fun add(productId: Int, quantity: Int): Answer<Cart> = store(repo.cartAdd(productId, quantity))
    suspend fun edit(cartId: Int, quantity: Int): Answer<Cart> = store(repo.cartEdit(cartId, quantity))
    suspend fun remove(cartId: Int): Answer<Cart> = store(repo.cartRemove(cartId))

    /**
     * «Повторить товары из заказа»: кладём позиции в корзину и при успехе сразу
     * перечитываем её; возвращаем сам ответ.
     */
    suspend fun repeat(items: List<Pair<Int, String>>): Answer<Repeat> {
        val r = repo.cartRepeat(items)
        // The reply holds no cart, so the cart is reloaded; a failed reload keeps the old cart and
        // is not reported.
        if (r is Answer.Ok) refresh()
        return r
    }

    private fun store(r: Answer<Cart>): Answer<Cart> {
        // Failures leave the last known cart untouched and only go back to the caller.
        if (r is Answer.Ok) _cart.value = r.data
        return r
    }
}
