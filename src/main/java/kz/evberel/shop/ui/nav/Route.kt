package kz.evberel.shop.ui.nav

/** Маршруты навигации. */
object Route {
    const val SEARCH = "search"
    const val FAVORITES = "favorites"
    const val ORDERS = "orders"
    const val LOGIN = "login"
    const val CART = "cart"
    const val CHECKOUT = "checkout"
    /**
     * The template is matched literally by hasSearch, so category and product screens keep the
     * search.
     */
    const val CATEGORY = "category/{path}"   // путь категории
    const val PRODUCT = "product/{id}"       // id товара

    // Экраны, на которых поиск в шапке не показывается.
    private val WITHOUT_SEARCH = setOf(
        SEARCH, Tab.CART.route, Tab.ACCOUNT.route,
        ORDERS, FAVORITES, "profile", "password",
        "city", "qrlogin", "settings",
        "addresses", "notifications", "support",
    )

    /**
     * Fills the {path} argument, e.g. "milk" gives "category/milk".
     */
    fun category(path: String): String = "category/$path"
    fun product(id: Int): String = "product/$id"

    /** Показывать ли поиск в шапке для данного маршрута. */
    fun hasSearch(route: String): Boolean = route !in WITHOUT_SEARCH && !route.startsWith("order/")
}
