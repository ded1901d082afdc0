/*
 * Holds the state of a product list screen that shows either a category or a search, and reloads
 * it whenever the filters, brands, price range or sort change. Every setter stores its value and
 * calls load, which runs one repository request at a time in viewModelScope and publishes the
 * result through state. The screen reads state, and calls more to add the next page to the current
 * list.
 */
package kz.evberel.shop.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kz.evberel.shop.EvberelApp
import kz.evberel.shop.data.Repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Category
import kz.evberel.shop.net.Facets
import kz.evberel.shop.net.Paging
import kz.evberel.shop.net.Product
import kz.evberel.shop.net.SortOption

class ListVm(app: Application) : AndroidViewModel(app) {
    /**
     * The Application must be EvberelApp, or this cast throws.
     */
    private val repo: Repo = (app as EvberelApp).repo

    /**
     * loading starts true, so the screen shows a loading state before the first load has finished.
     */
    data class State(
        val products: List<Product> = emptyList(),
        val facets: Facets = Facets(),
        val paging: Paging = Paging(),
        val sorts: List<SortOption> = emptyList(),
        val sort: String = "",
        val loading: Boolean = true,
        val loadingMore: Boolean = false,
        val error: String = "",
        val related: List<Category> = emptyList(),
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    /**
     * A non-empty query takes priority over path when load picks between search and category.
     */
    private var path = ""
    private var query = ""
    private var loadJob: Job? = null
    var filters: List<Int> = emptyList()
        private set
    var brands: List<Int> = emptyList()
        private set
    var price: Pair<Int, Int>? = null
        private set
    var sort = ""
        private set
    var order = ""
        private set

    /**
     * All selections are cleared here, so a new category or search never inherits the previous
     * screen's filters or sort.
     */
    fun open(path: String = "", query: String = "") {
        this.path = path
        this.query = query
        filters = emptyList()
        brands = emptyList()
        price = null
        sort = ""
        order = ""
        load(1)
    }

    fun setFilters(value: List<Int>) {
        filters = value
        load(1)
    }

    fun setBrands(value: List<Int>) {
        brands = value
        load(1)
    }

    fun setPrice(value: Pair<Int, Int>?) {
        price = value
        load(1)
    }

    fun setAll(filters: List<Int>, brands: List<Int>, price: Pair<Int, Int>?) {
        this.filters = filters
        this.brands = brands
        this.price = price
        load(1)
    }

    fun setSort(sort: String, order: String) {
        this.sort = sort
        this.order = order
        load(1)
    }

    /** Переключить id по kind (brand → brands, иначе — filters). */
    fun toggle(kind: String, id: Int) {
        // With brands [3, 5], toggling 5 gives [3] and toggling 7 gives [3, 5, 7].
        if (kind == "brand") setBrands(if (id in brands) brands - id else brands + id)
        else setFilters(if (id in filters) filters - id else filters + id)
    }

    fun more() {
        val s = _state.value
        // Stops while any load is running or on the last page, for example on page 3 of 3.
        if (s.loading || s.loadingMore || s.paging.page >= s.paging.pages) return
        load(s.paging.page + 1, append = true)
    }

    /**
     * Reloads the current page without appending, so it replaces the list instead of adding to it;
     * the floor keeps the page at 1 or more.
     */
    fun retry() = load(_state.value.paging.page.coerceAtLeast(1))

    /** A new load cancels the one still running, so a late answer can't overwrite newer results. */
    private fun load(page: Int, append: Boolean = false) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A first page sets loading and a next page sets loadingMore, so the screen can tell a
            // full reload from loading more rows.
            _state.value = _state.value.copy(loading = !append, loadingMore = append, error = "")
            val r = if (query.isNotEmpty()) repo.search(query, page, filter = filters, brand = brands, price = price, sort = sort, order = order)
                    else repo.category(path, page, filter = filters, brand = brands, price = price, sort = sort, order = order)
            // An empty sorts or related list in the answer keeps the previous one, and an error
            // keeps the products already shown.
            _state.value = when (r) {
                is Answer.Ok -> _state.value.copy(
                    loading = false, loadingMore = false,
                    products = if (append) _state.value.products + r.data.products else r.data.products,
                    facets = r.data.facets,
                    paging = r.data.paging,
                    sorts = r.data.sorts.ifEmpty { _state.value.sorts },
                    sort = r.data.sort,
                    related = r.data.related.ifEmpty { _state.value.related },
                )
                is Answer.Err -> _state.value.copy(loading = false, loadingMore = false, error = r.message)
            }
        }
    }
}
