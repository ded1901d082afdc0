package kz.evberel.shop

import androidx.navigation.NavHostController

class NavigateToProduct(
    private val nav: NavHostController,
) : (Int) -> Unit {

    /**
     * Builds the route from the id; for example, 42 gives product/42.
     */
    override fun invoke(p1: Int) {
        nav.navigate("product/$p1")
    }
}
