/*
 * No-argument function object that navigates the held NavHostController to the fixed route
 * repairs.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class NavigateToRepairs(private val nav: NavHostController) : () -> Unit {
    override fun invoke() = nav.navigate("repairs")
}
