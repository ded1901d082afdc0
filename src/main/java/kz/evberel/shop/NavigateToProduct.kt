/*
 * Navigates the held NavHostController to route product/{id}, so id 7 opens product/7.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class NavigateToProduct(private val nav: NavHostController) : (Int) -> Unit {
    override fun invoke(id: Int) = nav.navigate("product/$id")
}
