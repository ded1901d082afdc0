/*
 * Navigates to a route built from the id: 7 gives product/7.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class ProductNavOpen(
    private val nav: NavHostController,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        nav.navigate("product/$id")
    }
}
