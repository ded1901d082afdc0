/*
 * Navigates to the product route, e.g. id 42 gives product/42.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class ListProductOpen(
    private val nav: NavHostController,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        nav.navigate("product/$id")
    }
}
