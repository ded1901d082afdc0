/*
 * Navigates the held NavHostController to route order/{id}, so id 42 opens order/42.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class NavigateToOrder(private val nav: NavHostController) : (Int) -> Unit {
    override fun invoke(id: Int) = nav.navigate("order/$id")
}
