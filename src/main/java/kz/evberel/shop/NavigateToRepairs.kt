package kz.evberel.shop

import androidx.navigation.NavHostController

private class NavigateToRepairs(private val nav: NavHostController) : () -> Unit {
    /**
     * A fixed route with no arguments, so every call opens "repairs".
     */
    override fun invoke() = nav.navigate("repairs")
}
