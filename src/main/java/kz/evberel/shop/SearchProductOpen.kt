/*
 * Navigates to product/ plus the id, so 15 opens product/15.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class SearchProductOpen(
    private val nav: NavHostController,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        nav.navigate("product/$id")
    }
}
