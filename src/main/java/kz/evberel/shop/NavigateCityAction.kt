package kz.evberel.shop

import androidx.navigation.NavHostController

private class NavigateCityAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Must match the "city" route in the graph, or navigate throws.
        nav.navigate("city")
    }
}
